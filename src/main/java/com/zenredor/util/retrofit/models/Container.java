/*
 * Maps one container from JSON with Gson and exposes its fields through getters. The joined flag
 * is the only field with a setter, so a screen can change it after parsing.
 * getBarcodeScanExtension walks the extensions list to find the tile that turns badge scanning on.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A container (community or event) with its tiles (extensions). hasJoined is per requesting user;
 * ref_code is sent to the owner only.
 */
public class Container implements Serializable {

    /**
     * The id is an int here, while ownerId is a long.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("has_joined")
    @Expose
    private boolean hasJoined;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("sponsor_logo_url")
    @Expose
    private String sponsorLogoUrl;
    @SerializedName("home_feed_banner_url")
    @Expose
    private String homeFeedBannerUrl;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("floorplan_venue_id")
    @Expose
    private String floorplanVenueId;
    @SerializedName("owner_id")
    @Expose
    private long ownerId;
    @SerializedName("owner")
    @Expose
    private User owner;
    /**
     * Unlike the other fields, ref_code is public and read directly, with no getter.
     */
    @SerializedName("ref_code")
    @Expose
    public String ref_code;
    @SerializedName("user_count")
    @Expose
    private int userCount;
    @SerializedName("unswiped_user_count")
    @Expose
    private int unswipedUserCount;
    /**
     * This is an int, not a boolean, and isAlreadyProvidedPassword returns it unchanged, so
     * callers compare the number themselves.
     */
    @SerializedName("already_provided_password")
    @Expose
    private int alreadyProvidedPassword;
    @SerializedName("allowed_virtual_meeting")
    @Expose
    private boolean allowedVirtualMeeting;
    @SerializedName("extensions")
    @Expose
    private ArrayList<Extension> extensions;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean getHasJoined() {
        return hasJoined;
    }

    /**
     * The only setter, so hasJoined is the one field callers can change after parsing.
     */
    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSponsorLogoUrl() {
        return sponsorLogoUrl;
    }

    public String getHomeFeedBannerUrl() {
        return homeFeedBannerUrl;
    }

    public String getColor() {
        return color;
    }

    public String getFloorplanVenueId() {
        return floorplanVenueId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public User getOwner() {
        return owner;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getUnswipedUserCount() {
        return unswipedUserCount;
    }

    public boolean isAllowedVirtualMeeting() {
        return allowedVirtualMeeting;
    }

    public ArrayList<Extension> getExtensions() {
        return extensions;
    }

    public int isAlreadyProvidedPassword() {
        return alreadyProvidedPassword;
    }

    /**
     * The extension of type "setting" and layout "badge_scan", which turns badge scanning on; null
     * when there is none.
     */
    public Extension getBarcodeScanExtension() {
        // With no extensions key in the JSON the field is null, so the method answers null before
        // looping.
        if (extensions == null) {
            return null;
        }
        for (Extension extension : extensions) {
            // The literals sit on the left, so a null type or layout yields false instead of
            // throwing. Case is ignored, so type "Setting" with layout "BADGE_SCAN" matches. Only
            // the first match is returned: for [{setting, list}, {setting, badge_scan}, {setting,
            // badge_scan}] the second element comes back.
            if ("setting".equalsIgnoreCase(extension.getType()) && "badge_scan".equalsIgnoreCase(extension.getLayout())) {
                return extension;
            }
        }
        return null;
    }
}
