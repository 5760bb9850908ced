package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether a meeting can be requested with a user, and whether the pending-request limit is hit.
 */
public class MeetingAvailable {

    @SerializedName("meeting_available")
    @Expose
    private boolean meetingAvailable;
    @SerializedName("pending_limit_hit")
    @Expose
    private boolean pendingLimitHit;

    public boolean getMeetingAvailable() {
        return meetingAvailable;
    }

    public boolean getPendingLimitHit() {
        return pendingLimitHit;
    }
}
