package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * The part of a Direction on one floor. first and last mark the route where the direction starts
 * and ends; previousFloor and nextFloor are the floors of the neighbouring routes. startVertex and
 * endVertex hold the connector (e.g. elevator) the route is entered or left by.
 */
public class Route {

    Double floor;
    double cost;
    List<LatLng> path;
    double distance;
    boolean first;
    boolean last;
    Double previousFloor;
    Double nextFloor;
    TokenHolder startVertex;
    TokenHolder endVertex;

    public Double getFloor() {
        return floor;
    }

    public List<LatLng> getPath() {
        return path;
    }

    public Double getFromFloor() {
        return previousFloor;
    }

    public Double getToFloor() {
        return nextFloor;
    }

    public boolean getStart() {
        return first;
    }

    public boolean getEnd() {
        return last;
    }

    public String getConnectorTypeFrom() {
        return startVertex == null ? null : startVertex.getToken();
    }

    public String getConnectorTypeTo() {
        return endVertex == null ? null : endVertex.getToken();
    }
}
