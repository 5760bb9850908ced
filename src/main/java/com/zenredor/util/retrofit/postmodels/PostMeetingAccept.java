package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an answer to a meeting: status "accepted" or "declined".
 */
public class PostMeetingAccept {

    @SerializedName("status")
    @Expose
    private String status;

    public PostMeetingAccept(String status) {
        this.status = status;
    }
}
