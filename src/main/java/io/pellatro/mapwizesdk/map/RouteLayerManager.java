/*
 * Keeps one GeoJSON source and one line layer for routes in the map's loaded style. Every drawing
 * call, whether of a direction's routes, of bare paths, or a clear, ends in setRoutes, which
 * replaces the whole source content, so only the latest call's lines show. The layer is created
 * once, in the constructor, with the main colour, a width of 4 and rounded caps and joins.
 */
package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.pellatro.mapwizeformapbox.R;
import io.pellatro.mapwizesdk.api.GeoJSONBuilder;
import io.pellatro.mapwizesdk.api.Route;

import java.util.List;

import org.json.JSONException;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

/**
 * Draws a direction's routes as lines, under the place markers.
 */
class RouteLayerManager {

    private static final String ROUTE_SOURCE_NAME = "route-source";
    private static final String ROUTE_LAYER_NAME = "route-layer";

    private final Style style;

    RouteLayerManager(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap) {
        // Needs a loaded style: getStyle is null until then, and the source and layer calls below
        // would fail on it.
        style = mapboxMap.getStyle();
        style.addSource(new GeoJsonSource(ROUTE_SOURCE_NAME));
        // Inserted directly below the place symbol layer, not on top of the style.
        style.addLayerBelow(new LineLayer(ROUTE_LAYER_NAME, ROUTE_SOURCE_NAME).withProperties(
                lineColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color)), lineWidth(4f),
                lineCap(Property.LINE_CAP_ROUND), lineJoin(Property.LINE_JOIN_ROUND)), PellatroConstants.PLACE_SYMBOL_LAYER_NAME);
    }

    void displayRoutes(@NonNull List<Route> routes) {
        try {
            setRoutes(GeoJSONBuilder.getRoute(routes).toString());
        } catch (JSONException e) {
            // A route that can't be turned into GeoJSON surfaces as an unchecked exception, not as
            // an empty or stale drawing.
            throw new IllegalArgumentException(e);
        }
    }

    /** Draws each path as a line. */
    void drawPolygons(@NonNull List<List<LatLng>> polygons) {
        try {
            setRoutes(GeoJSONBuilder.getRoutes(polygons));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void clearRoutes() {
        // Empties the source; the layer itself is not hidden.
        setRoutes(PellatroConstants.EMPTY_FEATURE_COLLECTION);
    }

    void showRoutes() {
        style.getLayer(ROUTE_LAYER_NAME).setProperties(visibility(Property.VISIBLE));
    }

    private void setRoutes(String featureCollection) {
        style.<GeoJsonSource>getSourceAs(ROUTE_SOURCE_NAME).setGeoJson(featureCollection);
    }
}
