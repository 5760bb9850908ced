/*
 * Carries the display data shared by user and community list rows, filled by Gson from JSON.
 * Several fields accept two JSON key names. The getm*TextView and getmImageUrl accessors return
 * the same fields as the plain getters.
 */
package com.zenredor.util.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Generic model holding list item data for both users and communities
 *
 */
public class GenericModel implements Serializable {


    public static final String PROMOTED_TYPE_PREMIUM = "premium";
    public static final String PROMOTED_TYPE_LITE = "lite";

    /**
     * Gson fills this from "title", or from "name" when that key is present instead; subtitle and
     * image likewise accept "headline" and "picture_url".
     */
    @Expose
    @SerializedName(value = "title", alternate = "name")
    String title;
    @Expose
    @SerializedName(value = "subtitle", alternate = "headline")
    String subtitle;
    @Expose
    @SerializedName("summary")
    String summary;

    @Expose
    @SerializedName(value = "image", alternate = "picture_url")
    String image;

    /**
     * Filled from the JSON key "id".
     */
    @Expose
    @SerializedName("id")
    long mUserId;

    boolean mDidAnswerYes;

    /**
     * Stays "" when the JSON lacks the key, because Gson builds the object through the implicit
     * no-arg constructor, which runs the field initializers.
     */
    @Expose
    @SerializedName("default_meeting_location")
    String defaultMeetingLocation = "";

    @Expose
    @SerializedName("promotion_level")
    String promotionLevel;

    @Expose
    @SerializedName("promoted")
    Integer isPromoted = 0;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getmUserId() {
        return mUserId;
    }

    public void setmUserId(long mUserId) {
        this.mUserId = mUserId;
    }


    public boolean ismDidAnswerYes() {
        return mDidAnswerYes;
    }

    public void setmDidAnswerYes(boolean mDidAnswerYes) {
        this.mDidAnswerYes = mDidAnswerYes;
    }


    public String getmDefaultMeetingLocation() {
        return defaultMeetingLocation;
    }

    public void setmDefaultMeetingLocation(String defaultMeetingLocation) {
        this.defaultMeetingLocation = defaultMeetingLocation;
    }

    //Members to standardize

    public String getmTopTextView() {
        return title;
    }

    public String getmBottomTextView() {
        return subtitle;
    }


    public String getmSummaryTextView() {
        return summary;
    }

    public String getmImageUrl() {
        return image;
    }


    /**
     * True only when promoted is exactly 1; the default 0 reads as not promoted.
     */
    public boolean isPromoted () {
        return isPromoted == 1;
    }

    public String getPromotionLevel() {
        return promotionLevel;
    }

    public void setPromotionLevel(String promotionLevel) {
        this.promotionLevel = promotionLevel;
    }
}
