package io.pellatro.mapwizesdk.api;

import org.json.JSONObject;

/**
 * The distances from the origin of a distances request to each of its destinations, as the server
 * gives them.
 */
public class DistanceResponse {

    private final JSONObject object;

    DistanceResponse(JSONObject object) {
        this.object = object;
    }
}
