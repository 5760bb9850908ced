package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tag of a program session: a key and its text.
 */
public class EventProgramItemTag implements Serializable {

    @SerializedName("tag_key")
    @Expose
    private String tagKey;
    @SerializedName("tag")
    @Expose
    private String tag;

    public String getTagKey() {
        return tagKey;
    }

    public String getTag() {
        return tag;
    }
}
