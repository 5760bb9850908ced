package io.pellatro.mapwizesdk.api;

import org.json.JSONObject;

/**
 * The signed-in user, as the server gives it.
 */
public class UserInfo {

    private final JSONObject object;

    UserInfo(JSONObject object) {
        this.object = object;
    }
}
