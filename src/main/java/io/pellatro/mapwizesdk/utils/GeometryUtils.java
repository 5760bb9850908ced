package io.pellatro.mapwizesdk.utils;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Measures on the map.
 */
public class GeometryUtils {

    /**
     * The great-circle distance in metres.
     */
    public static double getDistance(@NonNull LatLng from, @NonNull LatLng to) {
        return from.distanceTo(to);
    }
}
