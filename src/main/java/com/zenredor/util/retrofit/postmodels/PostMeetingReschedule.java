/*
 * Request body for moving a meeting, with the same keys as PostMeeting and fixed at construction.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a meeting reschedule.
 */
public class PostMeetingReschedule {

    @SerializedName("location_id")
    @Expose
    private int locationId;
    @SerializedName("slot_id")
    @Expose
    private int slotId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("requestor_id")
    @Expose
    private long requestorId;
    /**
     * Keeps the caller's list itself, not a copy.
     */
    @SerializedName("participants")
    @Expose
    private List<Long> participants;
    @SerializedName("container_id")
    @Expose
    private int containerId;

    /**
     * The argument order differs from PostMeeting, starting with location and slot, and the three
     * int ids can be swapped without a compile error.
     */
    public PostMeetingReschedule(int locationId, int slotId, String message, long requestorId, List<Long> participants, int containerId) {
        this.locationId = locationId;
        this.slotId = slotId;
        this.message = message;
        this.requestorId = requestorId;
        this.participants = participants;
        this.containerId = containerId;
    }
}
