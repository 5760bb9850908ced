/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): evaluates a style
 * filter expression (in the array form Mapbox hands the renderer) on a feature, for the operators
 * the map's layers use. Another operator fails loudly rather than guess.
 */
package mapboxgl;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

/**
 * Evaluates a filter recursively: an array is an operator and its operands, any other value stands
 * for itself, and property values come back from JSON as Boolean, Number or String so that == can
 * compare them with literals.
 */
final class FeatureFilter {

    private FeatureFilter() {
    }

    /** A null filter lets every feature through. */
    static boolean matches(Object[] filter, Feature feature) {
        return filter == null || Boolean.TRUE.equals(evaluate(filter, feature));
    }

    private static Object evaluate(Object expression, Feature feature) {
        if (!(expression instanceof Object[])) {
            return expression;
        }
        Object[] operands = (Object[]) expression;
        switch ((String) operands[0]) {
            case "literal":
                return operands[1];
            case "get":
                return value(feature.getProperty((String) evaluate(operands[1], feature)));
            case "has":
                return feature.hasNonNullValueForProperty((String) evaluate(operands[1], feature));
            case "geometry-type":
                return feature.geometry() != null ? feature.geometry().type() : null;
            // NaN counts as true here, since only a zero number is false; Mapbox's to-boolean
            // gives false for NaN.
            case "to-boolean":
                Object operand = evaluate(operands[1], feature);
                return operand != null && !Boolean.FALSE.equals(operand) && !"".equals(operand)
                        && !(operand instanceof Number && ((Number) operand).doubleValue() == 0);
            case "coalesce":
                for (int i = 1; i < operands.length; i++) {
                    Object value = evaluate(operands[i], feature);
                    if (value != null) {
                        return value;
                    }
                }
                return null;
            case "!":
                return !Boolean.TRUE.equals(evaluate(operands[1], feature));
            case "==":
                return same(evaluate(operands[1], feature), evaluate(operands[2], feature));
            case "!=":
                return !same(evaluate(operands[1], feature), evaluate(operands[2], feature));
            case "all":
                for (int i = 1; i < operands.length; i++) {
                    if (!Boolean.TRUE.equals(evaluate(operands[i], feature))) {
                        return false;
                    }
                }
                return true;
            case "any":
                for (int i = 1; i < operands.length; i++) {
                    if (Boolean.TRUE.equals(evaluate(operands[i], feature))) {
                        return true;
                    }
                }
                return false;
            default:
                throw new UnsupportedOperationException("The map stand-in does not evaluate \"" + operands[0] + "\"");
        }
    }

    private static Object value(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return element == null || element.isJsonNull() ? null : element;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isBoolean() ? primitive.getAsBoolean() : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
