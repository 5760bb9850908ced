/*
 * Turns a profile's link object from JSON into four optional strings; parseFrom fills every field
 * and the getters hand them back unchanged.
 */
package com.zenredor.util.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A profile's links (the user JSON's "extra_info" object).
 */
public class ExtraInfo implements Serializable {

    private String website;
    private String facebook;
    private String twitter;
    private String linkedin;

    /**
     * Uses optString with a null fallback, so an absent key gives null instead of throwing, and a
     * non-string value comes back as its text form.
     */
    public static ExtraInfo parseFrom(JSONObject json) {
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.website = json.optString("website", null);
        extraInfo.facebook = json.optString("facebook", null);
        extraInfo.twitter = json.optString("twitter", null);
        extraInfo.linkedin = json.optString("linkedin", null);
        return extraInfo;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getLinkedin() {
        return linkedin;
    }
}
