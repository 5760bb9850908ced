/*
 * A LatLngFloor tied to a venue id, which toDirectionWrapper adds to the wrapper alongside
 * latitude, longitude and floor.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LatLngFloorInVenue extends LatLngFloor {

    /**
     * The field is package-private, so code in this package can change it directly as well as
     * through setVenueId.
     */
    String venueId;

    public LatLngFloorInVenue(@NonNull LatLngFloor latLngFloor, @NonNull String venueId) {
        super(latLngFloor);
        this.venueId = venueId;
    }

    @NonNull
    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(@NonNull String venueId) {
        this.venueId = venueId;
    }

    @NonNull
    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        return new DirectionPointWrapper.Builder().latitude(getLatitude()).longitude(getLongitude()).floor(getFloor()).venueId(getVenueId()).build();
    }

    /**
     * Latitude and longitude are unboxed for the superclass constructor, so a null for either
     * throws NullPointerException. The floor may be null.
     */
    public LatLngFloorInVenue(@NonNull Double latitude, @NonNull Double longitude, @Nullable Double floor, @NonNull String venueId) {
        super(latitude, longitude, floor);
        this.venueId = venueId;
    }

    @Override
    public String toJSONString() {
        return "";
    }
}
