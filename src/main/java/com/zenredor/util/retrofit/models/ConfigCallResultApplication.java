/*
 * Receives the app configuration from JSON as one string-to-string map per settings group, each
 * named by its SerializedName key and exposed by a getter. Nothing here parses or checks the
 * values, so callers look up their own keys and convert the strings themselves.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The app configuration: one map of string settings per group.
 */
public class ConfigCallResultApplication {

    /**
     * Each map stays null when its group is missing from the JSON, so callers must check for null
     * before a lookup.
     */
    @SerializedName("sso_settings")
    @Expose
    private Map<String, String> ssoSettings;
    @SerializedName("tracker_settings")
    @Expose
    private Map<String, String> trackerSettings;
    @SerializedName("login_settings")
    @Expose
    private Map<String, String> loginSettings;
    @SerializedName("style_settings")
    @Expose
    private Map<String, String> styleSettings;
    @SerializedName("general_settings")
    @Expose
    private Map<String, String> generalSettings;
    @SerializedName("locale_settings")
    @Expose
    private Map<String, String> localeSettings;
    @SerializedName("floorplans_settings")
    @Expose
    private Map<String, String> floorplansSettings;
    @SerializedName("badge_scan_settings")
    @Expose
    private Map<String, String> badgeScanSettings;

    /**
     * Every getter returns the map this object holds, not a copy, so a caller that changes it
     * changes the configuration too.
     */
    public Map<String, String> getSsoSettings() {
        return ssoSettings;
    }

    public Map<String, String> getTrackerSettings() {
        return trackerSettings;
    }

    public Map<String, String> getLoginSettings() {
        return loginSettings;
    }

    public Map<String, String> getStyleSettings() {
        return styleSettings;
    }

    public Map<String, String> getGeneralSettings() {
        return generalSettings;
    }

    public Map<String, String> getLocaleSettings() {
        return localeSettings;
    }

    public Map<String, String> getFloorplansSettings() {
        return floorplansSettings;
    }

    public Map<String, String> getBadgeScanSettings() {
        return badgeScanSettings;
    }
}
