/*
 * Holds the inputs of a direction request as mutable state: one start point, a list of
 * destinations, an optional list of intermediate waypoints, and two flags. Callers fill it through
 * the package-private setters and read it back through the getters, and toString prints all five
 * fields for logging.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import java.util.List;

class DirectionRequestObject {
    private DirectionPointWrapper from;
    private List<DirectionPointWrapper> to;
    private List<DirectionPointWrapper> waypoints;
    /**
     * Both flags start false, so a request built without calling setAccessible or
     * setWaypointOptimize asks for neither.
     */
    private boolean accessible = false;
    private boolean waypointOptimize = false;

    void ignoreFlag(boolean b) {
    }

    DirectionPointWrapper getFrom() {
        return from;
    }

    void setFrom(DirectionPointWrapper from) {
        this.from = from;
    }

    void setTo(List<DirectionPointWrapper> to) {
        this.to = to;
    }

    void setAccessible(boolean b) {
        accessible = b;
    }

    List<DirectionPointWrapper> getTo() {
        return to;
    }

    boolean isAccessible() {
        return accessible;
    }

    List<DirectionPointWrapper> getWaypoints() {
        return waypoints;
    }

    void setWaypoints(List<DirectionPointWrapper> waypoints) {
        this.waypoints = waypoints;
    }

    boolean isWaypointOptimize() {
        return waypointOptimize;
    }

    void setWaypointOptimize(boolean b) {
        waypointOptimize = b;
    }

    @NonNull
    @Override
    public String toString() {
        return "DirectionRequestObject{" +
                "from=" + from +
                ", to=" + to +
                ", waypoints=" + waypoints +
                ", isAccessible=" + accessible +
                ", isWaypointOptimize=" + waypointOptimize +
                '}';
    }
}
