/*
 * Holds one entry of the notifications inbox as Gson maps it, read through getters. Only
 * actionFlag has a setter, so a screen can change that flag after the entry arrives. action and
 * actionParameters are kept as a raw string and a string map, with no checks here.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * An entry of the notifications inbox. dateCreated is in epoch seconds and identifies the entry.
 */
public class Notification {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("action")
    @Expose
    private String action;
    /**
     * Null when the JSON has no action_parameters; the getter returns this same map, not a copy.
     */
    @SerializedName("action_parameters")
    @Expose
    private Map<String, String> actionParameters;
    @SerializedName("reason")
    @Expose
    private String reason;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("date_created")
    @Expose
    private long dateCreated;
    @SerializedName("broadcast_id")
    @Expose
    private String broadcastId;
    /**
     * A primitive int, so a missing container_id reads as 0.
     */
    @SerializedName("container_id")
    @Expose
    private int containerId;
    @SerializedName("action_flag")
    @Expose
    private boolean actionFlag;

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getActionParameters() {
        return actionParameters;
    }

    public String getReason() {
        return reason;
    }

    public String getUrl() {
        return url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public int getContainerId() {
        return containerId;
    }

    public boolean isActionFlag() {
        return actionFlag;
    }

    /**
     * This is the only field that can change after parsing.
     */
    public void setActionFlag(boolean actionFlag) {
        this.actionFlag = actionFlag;
    }
}
