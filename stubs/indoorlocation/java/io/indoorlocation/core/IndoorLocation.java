/*
 * Stand-in for io.indoorlocation:core (not served): the members the map SDK calls. A location with
 * the floor it is on.
 */
package io.indoorlocation.core;

import android.location.Location;

import androidx.annotation.Nullable;

public class IndoorLocation extends Location {

    private final Double floor;

    public IndoorLocation(String provider, double latitude, double longitude, @Nullable Double floor, long timestamp) {
        super(provider);
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(timestamp);
        this.floor = floor;
    }

    /** Null when the floor is not known. */
    @Nullable
    public Double getFloor() {
        return floor;
    }
}
