package io.pellatro.mapwizesdk.utils;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.camera.CameraPosition;

import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Venue;

/**
 * Where the camera looks to show a place or a venue.
 */
public class CameraUtils {

    /**
     * On the place's marker, at zoom 18 as place previews use.
     */
    @NonNull
    public static CameraPosition getCamera(@NonNull Place place) {
        return new CameraPosition.Builder().target(place.getMarkerCoordinate()).zoom(18).build();
    }

    /**
     * On the venue's default center, at its default zoom when it has one.
     */
    @NonNull
    public static CameraPosition getCamera(@NonNull Venue venue) {
        CameraPosition.Builder builder = new CameraPosition.Builder().target(venue.getDefaultCenter());
        if (venue.getDefaultZoom() != null) {
            builder.zoom(venue.getDefaultZoom());
        }
        return builder.build();
    }
}
