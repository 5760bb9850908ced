/*
 * Builds a Connection from one JSON object in parseFrom. It has no setters, so its id, name and
 * image URL are fixed after parsing.
 */
package com.zenredor.util.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person the user shares a connection with, as the old user JSON lists them.
 */
public class Connection implements Serializable {

    private long id;
    private String name;
    private String profileImageUrl;

    public static Connection parseFrom(JSONObject json) throws JSONException {
        Connection connection = new Connection();
        // getLong throws JSONException when id is missing or not a number, which fails the whole
        // parse. A missing name becomes an empty string, and a missing image URL becomes null.
        connection.id = json.getLong("id");
        connection.name = json.optString("name");
        connection.profileImageUrl = json.optString("profile_image_url", null);
        return connection;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
