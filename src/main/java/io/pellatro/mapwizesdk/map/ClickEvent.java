package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.api.LatLngFloor;

/**
 * A click on the map: where, and what was under it. type is 0 for the bare map, 1 for a place
 * (data a PlacePreview) and 2 for a venue (data a VenuePreview).
 */
public class ClickEvent {

    private LatLngFloor latLngFloor;
    private int type;
    private Object data;

    private ClickEvent(Builder builder) {
        latLngFloor = builder.latLngFloor;
        type = builder.type;
        data = builder.data;
    }

    public LatLngFloor getLatLngFloor() {
        return latLngFloor;
    }

    public int getType() {
        return type;
    }

    /** A PlacePreview for type 1, a VenuePreview for type 2, null for 0. */
    public Object getData() {
        return data;
    }

    public static class Builder {
        private LatLngFloor latLngFloor;
        private int type;
        private Object data;

        @NonNull
        public Builder latLngFloor(LatLngFloor latLngFloor) {
            this.latLngFloor = latLngFloor;
            return this;
        }

        @NonNull
        public Builder type(int type) {
            this.type = type;
            return this;
        }

        @NonNull
        public Builder data(Object data) {
            this.data = data;
            return this;
        }

        @NonNull
        public ClickEvent build() {
            return new ClickEvent(this);
        }
    }
}
