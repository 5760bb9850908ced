package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How many more meeting requests the user may have pending in the container.
 */
public class MeetingLimitInfo {

    @SerializedName("pending_meetings_left")
    @Expose
    private int pendingMeetingsLeft;

    public int getPendingMeetingsLeft() {
        return pendingMeetingsLeft;
    }
}
