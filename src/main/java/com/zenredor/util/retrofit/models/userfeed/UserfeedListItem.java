/*
 * Holds one row of a feed card as Gson reads it, with content_type telling the kinds of row apart.
 * Any key the response leaves out comes back null, or 0 for the two dates.
 */
package com.zenredor.util.retrofit.models.userfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of a home-feed card: a thing or a session. Dates are epoch seconds in timezone.
 */
public class UserfeedListItem {

    /**
     * A String here, unlike the Long ids of User, so it has to be converted before it can match
     * one.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("content_type")
    @Expose
    private String contentType;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("headline")
    @Expose
    private String headline;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Primitive long, so a row without date_start reads as 0, the epoch itself. Java date classes
     * count milliseconds, so a seconds value needs multiplying by 1000; for example, 60 becomes
     * 60000.
     */
    @SerializedName("date_start")
    @Expose
    private long dateStart;
    @SerializedName("date_end")
    @Expose
    private long dateEnd;
    @SerializedName("timezone")
    @Expose
    private String timezone;

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getColor() {
        return color;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public String getTimezone() {
        return timezone;
    }
}
