/*
 * Directed, weighted link between two graph vertices that also records whether an accessible route
 * may use it; ShortestPath follows it only from source to destination.
 */
package io.pellatro.mapwizesdk.api;

class GraphEdge {

    private GraphVertex destination;
    private GraphVertex source;
    private double weight;
    private boolean accessible;


    GraphEdge(GraphVertex src, GraphVertex dest, double weight, boolean accessible) {
        this.source = src;
        this.destination = dest;
        this.weight = weight;
        this.accessible = accessible;
    }

    GraphVertex getDestination() {
        return destination;
    }

    GraphVertex getSource() {
        return source;
    }

    double getWeight() {
        return weight;
    }

    boolean isAccessible() {
        return accessible;
    }

    @Override
    public String toString() {
        return "OLEdge{" +
                "source=" + source +
                ", destination=" + destination +
                ", weight=" + weight +
                ", isAccessible=" + accessible +
                '}';
    }

    /**
     * True only when both ends lie on the given floor, so an edge that joins two floors is on
     * neither.
     */
    boolean isOnFloor(Double floor) {
        return (this.source.getFloor().equals(floor) && this.destination.getFloor().equals(floor));
    }
}
