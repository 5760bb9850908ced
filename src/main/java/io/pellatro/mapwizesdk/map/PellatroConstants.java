/*
 * Collects the fixed strings and numbers the map package shares: the names of map sources and
 * layers, the keys of feature properties, default text styling values, the names of default marker
 * icons and the addresses of attribution pages. Every field is public static final, and a single
 * package-private helper builds prefixed names.
 */
package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

/**
 * This class contains the constants used in the SDK and the custom properties that
 * can be assigned to entities.
 */
public class PellatroConstants {

    @NonNull public static final String MAPBOX_ANNOTATION_LAYER_NAME = "com.mapbox.annotations.points";

    @NonNull public static final String PELLATRO_TILES_TYPE = "Tiles";
    @NonNull public static final String PELLATRO_GEOJSON_TYPE = "GeoJSON";
    /**
     * Host only, with no scheme, and the same host as the default style URL built in
     * PellatroConfiguration.Builder.
     */
    @NonNull public static final String PELLATRO_STYLE_BASE_URL = "outdoor.pellatro.io";

    /**
     * Source names end in -source and layer names in -layer, so no layer can share a name with a
     * source; note the polygon source's value is place-fill-source.
     */
    @NonNull public static final String VENUE_SOURCE_NAME = "venue-source";
    @NonNull public static final String VENUE_LAYER_NAME = "venue-layer";
    @NonNull public static final String PLACE_SYMBOL_SOURCE_NAME = "place-symbol-source";
    @NonNull public static final String PLACE_SYMBOL_LAYER_NAME = "place-symbol-layer";
    @NonNull public static final String PLACE_POLYGON_SOURCE_NAME = "place-fill-source";
    @NonNull public static final String PLACE_FILL_LAYER_NAME = "place-fill-layer";
    @NonNull public static final String PLACE_STROKE_LAYER_NAME = "place-stroke-layer";
    @NonNull public static final String VENUE_POLYGON_LAYER_NAME = "venue-polygon-layer";
    @NonNull public static final String CONNECTOR_PLACE_SYMBOL_LAYER_NAME = "connector-plac-symbol-layer";

    /**
     * A valid GeoJSON FeatureCollection whose features array is empty, usable wherever a source
     * needs content that draws nothing.
     */
    @NonNull public static final String EMPTY_FEATURE_COLLECTION = "{\"type\":\"FeatureCollection\", \"features\":[]}";

    /**
     * Keys of feature properties; most are hyphenated, while the id key starts with an underscore
     * and the title and subtitle keys end with one.
     */
    @NonNull public static final String ID_PROPERTY = "_id";
    @NonNull public static final String FLOOR_PROPERTY = "floor";
    @NonNull public static final String IS_CLICKABLE_PROPERTY = "is-clickable";
    @NonNull public static final String IS_HIDDEN_PROPERTY = "is-hidden";
    @NonNull public static final String IS_VISIBLE_PROPERTY = "is-visible";
    @NonNull public static final String POLYGON_DISPLAY_PROPERTY = "polygon-display";
    @NonNull public static final String MARKER_DISPLAY_PROPERTY = "marker-display";
    @NonNull public static final String TITLE_PROPERTY = "title_";
    /**
     * Despite its name this holds the anchor value left itself, and the offset, size, halo and
     * font entries below likewise hold styling values rather than property keys.
     */
    @NonNull public static final String TITLE_ANCHOR_PROPERTY = "left";
    @NonNull public static final String ICON_IMAGE_PROPERTY = "icon-url";
    @NonNull public static final Float[] LABEL_OFFSET = new Float[]{1f, -0f};
    @NonNull public static final Float TITLE_SIZE_PROPERTY = 12f;
    @NonNull public static final Float TITLE_HALO_WIDTH_PROPERTY = 1f;
    @NonNull public static final String TITLE_HALO_COLOR_PROPERTY = "white";
    @NonNull public static final String[] TEXT_FONTS_PROPERTY = new String[]{"Open Sans Regular"};
    @NonNull public static final String SUBTITLE_PROPERTY = "subtitle_";
    @NonNull public static final String FILL_COLOR_PROPERTY = "fill-color";
    @NonNull public static final String FILL_OPACITY_PROPERTY = "fill-opacity";
    @NonNull public static final String STROKE_COLOR_PROPERTY = "stroke-color";
    @NonNull public static final String STROKE_WIDTH_PROPERTY = "stroke-width";
    @NonNull public static final String STROKE_OPACITY_PROPERTY = "stroke-opacity";
    @NonNull public static final String OBJECT_CLASS = "object-class";
    @NonNull public static final String ENTERING_ZOOM_PROPERTY = "entering-zoom";
    @NonNull public static final String ORDER_PROPERTY = "order";
    @NonNull public static final String DEFAULT_CENTER_PROPERTY = "default-center";
    @NonNull public static final String DEFAULT_ZOOM_PROPERTY = "default-zoom";

    /**
     * DirectionOptions.Builder uses DEFAULT_MARKER_NAME as its default end marker icon.
     */
    @NonNull public static final String DEFAULT_MARKER_NAME = "pellatro_default_marker_icon";
    @NonNull public static final String DEFAULT_DIRECTION_START_MARKER_NAME = "pellatro_default_direction_start_marker_icon";
    @NonNull public static final String DEFAULT_DIRECTION_END_MARKER_NAME = "pellatro_default_direction_end_marker_icon";

    /**
     * Fixed page addresses kept as plain strings; unlike the style URL that
     * PellatroConfiguration.Builder builds, none has the API key appended.
     */
    @NonNull public static final String ABOUT_MAPBOX_URL = "https://www.mapbox.com/about/maps/";
    @NonNull public static final String IMPROVE_THIS_MAP_URL = "https://www.mapbox.com/map-feedback/";
    @NonNull public static final String ABOUT_OPEN_STREET_MAP_URL = "http://www.openstreetmap.org/about/";
    @NonNull public static final String ABOUT_OPEN_MAP_TILES_URL = "https://openmaptiles.org";
    @NonNull public static final String ABOUT_PELLATRO_URL = "https://pellatro.io/";
    @NonNull public static final String TELEMETRY_INFO_URL = "https://www.mapbox.com/telemetry/";

    /**
     * Prepends custom_ by plain string concatenation, so withCustomPrefix("color") gives
     * custom_color and a null argument gives custom_null; being package-private, only code in this
     * package can call it.
     */
    @NonNull
    static String withCustomPrefix(String string) {
        return "custom_" + string;
    }
}
