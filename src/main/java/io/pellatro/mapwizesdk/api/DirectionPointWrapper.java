/*
 * An immutable description of where a direction starts or ends, made with its Builder: each setter
 * stores one value and returns the builder for chaining, and build copies all six values into the
 * wrapper. Nothing checks which fields are set together, so a coordinate, a place id and a
 * placelist id can all be present; readers decide from which getters return non-null.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A direction point as the direction requests carry it: a coordinate, a place id or a placelist
 * id. Fields that are not set stay null.
 */
public class DirectionPointWrapper {

    /**
     * Boxed Double instead of double, so an unset coordinate is null rather than 0, which would be
     * a real position.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Also a Double, so the floor may be fractional or absent.
     */
    private Double floor;
    private String placeId;
    private String placeListId;
    private String venueId;

    private DirectionPointWrapper(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        floor = builder.floor;
        placeId = builder.placeId;
        placeListId = builder.placeListId;
        venueId = builder.venueId;
    }

    @Nullable
    public Double getLatitude() {
        return latitude;
    }

    @Nullable
    public Double getLongitude() {
        return longitude;
    }

    @Nullable
    public Double getFloor() {
        return floor;
    }

    @Nullable
    public String getPlaceId() {
        return placeId;
    }

    @Nullable
    public String getPlaceListId() {
        return placeListId;
    }

    @Nullable
    public String getVenueId() {
        return venueId;
    }

    public static class Builder {
        private Double latitude;
        private Double longitude;
        private Double floor;
        private String placeId;
        private String placeListId;
        private String venueId;

        @NonNull
        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        @NonNull
        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        @NonNull
        public Builder floor(Double floor) {
            this.floor = floor;
            return this;
        }

        @NonNull
        public Builder placeId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        @NonNull
        public Builder placeListId(String placeListId) {
            this.placeListId = placeListId;
            return this;
        }

        @NonNull
        public Builder venueId(String venueId) {
            this.venueId = venueId;
            return this;
        }

        /**
         * Each build makes a new wrapper from the builder's current values, so one builder can
         * produce several points that differ in the setters called between builds.
         */
        @NonNull
        public DirectionPointWrapper build() {
            return new DirectionPointWrapper(this);
        }
    }
}
