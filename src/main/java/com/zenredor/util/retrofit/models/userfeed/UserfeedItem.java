/*
 * Holds one home-feed card as Gson reads it: a title, a thumbnail and a colour, two link targets
 * and an optional list of rows. Every value is kept as the raw string sent, and nothing here
 * parses the colour or the addresses.
 */
package com.zenredor.util.retrofit.models.userfeed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A card of the home feed and its optional rows.
 */
public class UserfeedItem {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnailUrl;
    @SerializedName("primary_action")
    @Expose
    private String primaryAction;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("native_list_url")
    @Expose
    private String nativeListUrl;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Null rather than empty when the card has no items key, so callers must check before
     * iterating.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<UserfeedListItem> items;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPrimaryAction() {
        return primaryAction;
    }

    public String getUrl() {
        return url;
    }

    public String getNativeListUrl() {
        return nativeListUrl;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<UserfeedListItem> getItems() {
        return items;
    }
}
