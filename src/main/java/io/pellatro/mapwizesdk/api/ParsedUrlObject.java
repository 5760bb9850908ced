package io.pellatro.mapwizesdk.api;

import org.json.JSONObject;

/**
 * What a map URL points at (a venue, a place, a direction), as the server resolves it.
 */
public class ParsedUrlObject {

    private final JSONObject object;

    ParsedUrlObject(JSONObject object) {
        this.object = object;
    }
}
