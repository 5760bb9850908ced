package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import io.pellatro.mapwizesdk.api.LatLngFloor;

/**
 * Finds the venue the camera looks at, and reports it when it changes.
 */
class VenueLoader {

    /** The zoom from which a venue is entered, for a venue feature with no entering-zoom. */
    private static final double DEFAULT_ENTERING_ZOOM = 16;

    interface OnVenueDetected {
        void onVenueDetected(@Nullable String venueId);
    }

    private String visibleVenueId;

    /**
     * At or above its entering zoom, a venue whose outline lies in the visible bounds is visible;
     * of several, the one whose outline holds the centre, else the nearest. The callback hears the
     * visible venue's id, or null, when that differs from what it heard last.
     */
    void findVisibleVenue(@Nullable FeatureCollection venues, @NonNull LatLngBounds bounds, @NonNull LatLngFloor center, @NonNull Double zoom, @NonNull OnVenueDetected callback) {
        if (venues == null || venues.features() == null) {
            return;
        }
        String found = null;
        double nearest = Double.MAX_VALUE;
        for (Feature feature : venues.features()) {
            Number enteringZoom = feature.getNumberProperty(PellatroConstants.ENTERING_ZOOM_PROPERTY);
            if (!(feature.geometry() instanceof Polygon) || zoom < (enteringZoom != null ? enteringZoom.doubleValue() : DEFAULT_ENTERING_ZOOM)) {
                continue;
            }
            LatLngBounds.Builder outline = new LatLngBounds.Builder();
            for (Point point : ((Polygon) feature.geometry()).coordinates().get(0)) {
                outline.include(new LatLng(point.latitude(), point.longitude()));
            }
            LatLngBounds venueBounds = outline.build();
            if (venueBounds.intersect(bounds) == null) {
                continue;
            }
            double distance = venueBounds.contains(center) ? 0 : venueBounds.getCenter().distanceTo(center);
            if (distance < nearest) {
                nearest = distance;
                found = feature.getStringProperty(PellatroConstants.ID_PROPERTY);
            }
        }
        if (found == null ? visibleVenueId != null : !found.equals(visibleVenueId)) {
            visibleVenueId = found;
            callback.onVenueDetected(found);
        }
    }

    /** Forgets the visible venue, so the next search reports what it finds. */
    void clear() {
        visibleVenueId = null;
    }
}
