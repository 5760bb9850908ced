/*
 * Describes, read-only, one connection shared by the logged-in user and a thing, as Gson fills it
 * from id, name and picture_url.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A connection that the logged-in user and a thing have in common.
 */
public class CommonConnection implements Serializable {

    /**
     * A missing id reads as 0, since the field is a primitive long.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
