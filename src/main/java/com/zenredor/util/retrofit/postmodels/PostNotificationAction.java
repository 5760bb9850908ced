/*
 * Request body naming a broadcast and a container, fixed at construction.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of marking a broadcast notification as acted upon.
 */
public class PostNotificationAction {

    /**
     * The broadcast id stays a String, while the container id is an int as in the other bodies.
     */
    @SerializedName("broadcast_id")
    @Expose
    private String broadcastId;
    @SerializedName("container_id")
    @Expose
    private int containerId;

    public PostNotificationAction(String broadcastId, int containerId) {
        this.broadcastId = broadcastId;
        this.containerId = containerId;
    }
}
