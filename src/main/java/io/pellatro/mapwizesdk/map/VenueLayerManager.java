/*
 * Builds, once per loaded style, the sources and layers for venues, floor shapes and places, then
 * feeds them GeoJSON as the map changes. Venue features go to one source drawn twice, polygons as
 * a tinted fill and points as titled markers. A floor's layers become one plain fill and outline,
 * and places are split by geometry between a marker source and an area source. Place styling is
 * read per feature at draw time through Mapbox expressions, so the data, not this class, decides
 * colours, icons and visibility. The indoor layers are shown and hidden together, while the venue
 * layers stay as they are.
 */
package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.pellatro.mapwizeformapbox.R;
import io.pellatro.mapwizesdk.api.Layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.coalesce;
import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.geometryType;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.neq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.not;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toBool;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toColor;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toNumber;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textFont;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;
import static io.pellatro.mapwizesdk.map.PellatroConstants.*;

/**
 * Draws the venues (an outline and a marker each, leaving out those flagged is-hidden) and the
 * indoor map of the entered venue: its floor's layers (their features, else their outline), and
 * its places, points as markers with their titles and polygons as areas. A place's custom_
 * properties override its own.
 */
class VenueLayerManager {

    private static final String FLOOR_SOURCE_NAME = "floor-source";
    private static final String FLOOR_FILL_LAYER_NAME = "floor-fill-layer";
    private static final String FLOOR_LINE_LAYER_NAME = "floor-line-layer";
    private static final String FLOOR_COLOR = "#eeeeee";
    private static final String OUTLINE_COLOR = "#9e9e9e";

    private final Style style;
    /**
     * The layers switched together by setIndoorVisibility; both venue layers are left out, so
     * venues remain drawn while the indoor map is hidden.
     */
    private final String[] indoorLayerIds = {FLOOR_FILL_LAYER_NAME, FLOOR_LINE_LAYER_NAME, PLACE_FILL_LAYER_NAME, PLACE_STROKE_LAYER_NAME, PLACE_SYMBOL_LAYER_NAME};

    VenueLayerManager(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap) {
        // The style must be loaded; getStyle is null before that.
        style = mapboxMap.getStyle();
        // All sources are created empty before any layer, since each layer names its source.
        for (String source : new String[]{VENUE_SOURCE_NAME, FLOOR_SOURCE_NAME, PLACE_POLYGON_SOURCE_NAME, PLACE_SYMBOL_SOURCE_NAME}) {
            style.addSource(new GeoJsonSource(source));
        }
        // to-boolean of a missing property is false, so a venue with no is-hidden value is shown.
        Expression shown = not(toBool(get(IS_HIDDEN_PROPERTY)));
        // Each addLayer puts the layer on top, so the drawing order is: venue polygons, floor
        // fill, floor outline, place fill, place stroke, place markers, then venue markers
        // uppermost.
        style.addLayer(new FillLayer(VENUE_POLYGON_LAYER_NAME, VENUE_SOURCE_NAME)
                .withFilter(all(eq(geometryType(), "Polygon"), shown))
                .withProperties(fillColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color)), fillOpacity(0.2f)));
        style.addLayer(new FillLayer(FLOOR_FILL_LAYER_NAME, FLOOR_SOURCE_NAME).withProperties(fillColor(FLOOR_COLOR)));
        style.addLayer(new LineLayer(FLOOR_LINE_LAYER_NAME, FLOOR_SOURCE_NAME).withProperties(lineColor(OUTLINE_COLOR), lineWidth(1f)));
        // Colour and opacity come from the place's own properties, falling back to the floor
        // colour and full opacity.
        style.addLayer(new FillLayer(PLACE_FILL_LAYER_NAME, PLACE_POLYGON_SOURCE_NAME)
                .withFilter(displayed(POLYGON_DISPLAY_PROPERTY))
                .withProperties(fillColor(toColor(placeProperty(FILL_COLOR_PROPERTY, FLOOR_COLOR))),
                        fillOpacity(toNumber(placeProperty(FILL_OPACITY_PROPERTY, 1)))));
        // An area with no stroke properties gets a grey outline of width 1.
        style.addLayer(new LineLayer(PLACE_STROKE_LAYER_NAME, PLACE_POLYGON_SOURCE_NAME)
                .withFilter(displayed(POLYGON_DISPLAY_PROPERTY))
                .withProperties(lineColor(toColor(placeProperty(STROKE_COLOR_PROPERTY, OUTLINE_COLOR))),
                        lineWidth(toNumber(placeProperty(STROKE_WIDTH_PROPERTY, 1)))));
        // A place's icon may come from its custom_ property, its own, or the literal fallback, in
        // that order.
        style.addLayer(titledSymbols(new SymbolLayer(PLACE_SYMBOL_LAYER_NAME, PLACE_SYMBOL_SOURCE_NAME)
                .withFilter(displayed(MARKER_DISPLAY_PROPERTY))
                .withProperties(iconImage(placeProperty(ICON_IMAGE_PROPERTY, "")))));
        // Venue markers read the icon property alone: no custom_ override and no fallback.
        style.addLayer(titledSymbols(new SymbolLayer(VENUE_LAYER_NAME, VENUE_SOURCE_NAME)
                .withFilter(all(eq(geometryType(), "Point"), shown))
                .withProperties(iconImage(get(ICON_IMAGE_PROPERTY)))));
        // Gives both symbol layers a title text field from construction on, before any language is
        // chosen.
        setPlacesLanguage("");
        setVenuesLanguage("");
    }

    /**
     * The title styling shared by place and venue markers, taken entirely from PellatroConstants
     * values.
     */
    private static SymbolLayer titledSymbols(SymbolLayer layer) {
        return layer.withProperties(textAnchor(TITLE_ANCHOR_PROPERTY), textOffset(LABEL_OFFSET), textSize(TITLE_SIZE_PROPERTY),
                textHaloWidth(TITLE_HALO_WIDTH_PROPERTY), textHaloColor(TITLE_HALO_COLOR_PROPERTY), textFont(TEXT_FONTS_PROPERTY));
    }

    /** The place's custom_ value, else its own, else the default. */
    private static Expression placeProperty(String property, Object defaultValue) {
        // For example, a place carrying both a custom_ fill colour and its own is filled with the
        // custom_ one; with neither it gets the floor colour.
        return coalesce(get(PellatroConstants.withCustomPrefix(property)), get(property), literal(defaultValue));
    }

    /** Features whose display property is not set to false. */
    private static Expression displayed(String property) {
        // A missing property falls back to true, so only a value equal to false hides the feature.
        return neq(placeProperty(property, true), false);
    }

    /** The venues' features; a feature with is-hidden set is not drawn. */
    void displayFeatures(@NonNull FeatureCollection venues) {
        // Replaces the whole venue source, which both venue layers read.
        style.<GeoJsonSource>getSourceAs(VENUE_SOURCE_NAME).setGeoJson(venues);
    }

    /** The floor's layers, lowest order first. */
    void setLayers(@NonNull List<Layer> layers) {
        // Sorts a copy, leaving the caller's list in its order; features are appended in that
        // sorted order.
        List<Layer> ordered = new ArrayList<>(layers);
        Collections.sort(ordered, (first, second) -> first.getOrder() - second.getOrder());
        List<Feature> features = new ArrayList<>();
        for (Layer layer : ordered) {
            // A layer with features contributes all of them and its geometry is then ignored; a
            // layer with neither contributes nothing.
            if (layer.getFeatures() != null) {
                features.addAll(FeatureCollection.fromJson(layer.getFeatures()).features());
            } else if (layer.getGeometry() != null) {
                features.add(Feature.fromGeometry(layer.getGeometry()));
            }
        }
        // Replaces the floor source wholesale, so shapes of the previous floor do not linger.
        style.<GeoJsonSource>getSourceAs(FLOOR_SOURCE_NAME).setGeoJson(FeatureCollection.fromFeatures(features));
    }

    /** The places of the floor: points become markers, other shapes areas. */
    void setFeatures(@NonNull FeatureCollection places) {
        List<Feature> markers = new ArrayList<>();
        List<Feature> areas = new ArrayList<>();
        // A collection with a null feature list empties both place sources.
        if (places.features() != null) {
            for (Feature feature : places.features()) {
                (feature.geometry() instanceof Point ? markers : areas).add(feature);
            }
        }
        // A Point place becomes a marker; every other geometry, lines included, goes to the area
        // source read by the fill and stroke layers.
        style.<GeoJsonSource>getSourceAs(PLACE_SYMBOL_SOURCE_NAME).setGeoJson(FeatureCollection.fromFeatures(markers));
        style.<GeoJsonSource>getSourceAs(PLACE_POLYGON_SOURCE_NAME).setGeoJson(FeatureCollection.fromFeatures(areas));
    }

    /** Clears the indoor map and hides its layers. */
    void hideVenueLayer() {
        // Emptying the sources as well means showVenueLayer alone reveals nothing until setLayers
        // and setFeatures refill them; the venue source is untouched.
        for (String source : new String[]{FLOOR_SOURCE_NAME, PLACE_POLYGON_SOURCE_NAME, PLACE_SYMBOL_SOURCE_NAME}) {
            style.<GeoJsonSource>getSourceAs(source).setGeoJson(EMPTY_FEATURE_COLLECTION);
        }
        setIndoorVisibility(Property.NONE);
    }

    void showVenueLayer() {
        setIndoorVisibility(Property.VISIBLE);
    }

    private void setIndoorVisibility(String visibility) {
        for (String layer : indoorLayerIds) {
            // Each id was added in the constructor, so getLayer finds a layer for it.
            style.getLayer(layer).setProperties(visibility(visibility));
        }
    }

    /** Places are titled in that language, where they have a title in it. */
    void setPlacesLanguage(@NonNull String language) {
        // Title lookup order: the custom_ title, then the title key suffixed with the language
        // code, then the plain title key, else empty text.
        style.getLayer(PLACE_SYMBOL_LAYER_NAME).setProperties(textField(coalesce(get(PellatroConstants.withCustomPrefix(TITLE_PROPERTY)),
                get(TITLE_PROPERTY + language), get("title"), literal(""))));
    }

    void setVenuesLanguage(@NonNull String language) {
        // Same order as for places, without the custom_ step.
        style.getLayer(VENUE_LAYER_NAME).setProperties(textField(coalesce(get(TITLE_PROPERTY + language), get("title"), literal(""))));
    }
}
