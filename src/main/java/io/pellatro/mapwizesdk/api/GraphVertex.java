/*
 * Holds a routing-graph node: an id, a LatLng position, an optional parent TokenHolder, a floor
 * and a cost. The cost starts at 0 and is changed only through setCost. getLatitude and
 * getLongitude read the stored position, so they need it to be non-null. toString prints the id,
 * position and floor but not the cost.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

@SuppressWarnings({"unused", "CheckStyle"})
class GraphVertex {

    private String vertexId;
    private LatLng latLng;
    private TokenHolder parent;
    private Double floor;
    private double cost;

    GraphVertex(String id, TokenHolder root, LatLng latLng, Double floor, boolean insertedFromSegment) {
        this.vertexId = id;
        this.parent = root;
        this.latLng = latLng;
        this.floor = floor;
    }

    TokenHolder getParent() {
        return parent;
    }

    Double getFloor() {
        return floor;
    }

    String getVertexId() {
        return vertexId;
    }

    LatLng getLatLng() {
        return latLng;
    }

    double getLatitude() {
        return latLng.getLatitude();
    }

    double getLongitude() {
        return latLng.getLongitude();
    }

    double getCost() {
        return cost;
    }

    @Override
    public String toString() {
        return "OLVertex{" +
                "id='" + vertexId + '\'' +
                ", latLng=" + latLng +
                ", floor=" + floor +
                '}';
    }

    void setCost(double cost) {
        this.cost = cost;
    }
}
