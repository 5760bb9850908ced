/*
 * Extends LatLng to mark the snapped position on an edge, adding the meters from the original
 * point, the 0–1 fraction from the edge's source and the edge itself.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

@SuppressWarnings({"CheckStyle", "JavaDoc"})
class SnappedPoint extends LatLng {

    private double distance;
    private double ratio;
    private GraphEdge edge;

    SnappedPoint(double lat, double lng, double distance, double ratio, GraphEdge edge) {
        super(lat, lng);
        this.distance = distance;
        this.ratio = ratio;
        this.edge = edge;
    }

    double getDistance() {
        return distance;
    }

    GraphEdge getEdge() {
        return edge;
    }

    double getRatio() {
        return ratio;
    }
}
