package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How many more meeting requests the user may have pending in the container, and how many in all.
 */
public class MeetingLimitInfo {

    @SerializedName("pending_meetings_left")
    @Expose
    private int pendingMeetingsLeft;
    @SerializedName("pending_meetings_limit")
    @Expose
    private int pendingMeetingsLimit;

    public int getPendingMeetingsLeft() {
        return pendingMeetingsLeft;
    }

    public int getPendingMeetingsLimit() {
        return pendingMeetingsLimit;
    }
}
