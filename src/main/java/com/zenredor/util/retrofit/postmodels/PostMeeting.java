/*
 * Request body for a new meeting, fixed at construction: the container, the location, the time
 * slot, the requesting user, the participant ids and a message.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a meeting request.
 */
public class PostMeeting {

    @SerializedName("container_id")
    @Expose
    private int containerId;
    @SerializedName("location_id")
    @Expose
    private int locationId;
    /**
     * A long, while the container, location and slot ids are ints.
     */
    @SerializedName("requestor_id")
    @Expose
    private long requestorId;
    /**
     * Stores the caller's own list, so changes made to it before the body is serialized go into
     * the request.
     */
    @SerializedName("participants")
    @Expose
    private List<Long> participants;
    @SerializedName("slot_id")
    @Expose
    private int slotId;
    @SerializedName("message")
    @Expose
    private String message;

    public PostMeeting(int containerId, int locationId, long requestorId, List<Long> participants, int slotId, String message) {
        this.containerId = containerId;
        this.locationId = locationId;
        this.requestorId = requestorId;
        this.participants = participants;
        this.slotId = slotId;
        this.message = message;
    }
}
