/*
 * Extends LatLng with a nullable floor so the point can serve as a DirectionPoint.
 * toDirectionWrapper copies latitude, longitude and floor into a DirectionPointWrapper.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class LatLngFloor extends LatLng implements DirectionPoint {

    /**
     * Null means no floor is known. Every constructor without a floor argument leaves it null.
     */
    private Double floor;

    /**
     * Coordinates stay at whatever LatLng's no-argument constructor sets.
     */
    public LatLngFloor() {
    }

    @Nullable
    public Double getFloor() {
        return floor;
    }


    @NonNull
    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // A null floor reaches the builder as null.
        return new DirectionPointWrapper.Builder().latitude(getLatitude()).longitude(getLongitude()).floor(getFloor()).build();
    }

    @NonNull
    @Override
    public String toString() {
        return "LatLngFloor{" +
                "latitude=" + super.getLatitude() +
                "longitude="+ super.getLongitude() +
                "floor=" + floor +
                '}';
    }

    public LatLngFloor(@NonNull LatLng latLng) {
        super(latLng);
        this.floor = null;
    }

    public LatLngFloor(@NonNull LatLng latLng, @Nullable Double floor) {
        super(latLng);
        this.floor = floor;
    }

    public LatLngFloor(double latitude, double longitude, @Nullable Double floor) {
        super(latitude, longitude);
        this.floor = floor;
    }

    @Override
    public String toJSONString() {
        return "";
    }
}
