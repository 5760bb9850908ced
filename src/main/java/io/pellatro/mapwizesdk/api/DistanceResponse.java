package io.pellatro.mapwizesdk.api;

import java.util.List;

/**
 * The distances from the origin of a distances request to each of its destinations, as the server
 * gives them.
 */
public class DistanceResponse {

    List<Double> distances;

    /**
     * For each destination, in the order asked: the cost of the shortest way to it (walking time,
     * as a Direction's cost), or null where no way leads there.
     */
    public List<Double> getDistances() {
        return distances;
    }
}
