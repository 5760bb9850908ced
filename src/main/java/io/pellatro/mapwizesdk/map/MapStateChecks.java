package io.pellatro.mapwizesdk.map;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Whether the Mapbox map can take drawing calls.
 */
final class MapStateChecks {

    private MapStateChecks() {
    }

    /**
     * True before the map and its style are loaded (getStyle is null until then) and after the
     * view is destroyed.
     */
    static boolean isMapUnavailable(@Nullable MapView mapView, @Nullable MapboxMap mapboxMap) {
        return mapView == null || mapView.isDestroyed() || mapboxMap == null || mapboxMap.getStyle() == null;
    }
}
