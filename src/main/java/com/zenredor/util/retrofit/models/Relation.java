/*
 * Holds one related thing as Gson maps it, read-only; Relationship lists these under a group name.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One thing related to another; toThingId opens its profile.
 */
public class Relation implements Serializable {

    /**
     * An int here, while ChatItem and Scan hold thing ids as Long; a missing to_thing_id reads as
     * 0.
     */
    @SerializedName("to_thing_id")
    @Expose
    private int toThingId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("headline")
    @Expose
    private String headline;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;

    public int getToThingId() {
        return toThingId;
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
}
