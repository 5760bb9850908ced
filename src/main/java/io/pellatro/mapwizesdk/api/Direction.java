package io.pellatro.mapwizesdk.api;

import java.util.List;

/**
 * A route through a venue: one Route per floor crossed, in walking order. distance is in metres;
 * cost is the walking time of the whole path, as the graph's weights count it.
 */
public class Direction {

    DirectionPointWrapper from;
    DirectionPointWrapper to;
    double distance;
    double cost;
    List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public double getDistance() {
        return distance;
    }
}
