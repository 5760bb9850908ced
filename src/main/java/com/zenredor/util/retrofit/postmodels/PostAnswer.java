package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A swipe answer ("yes" or "no") kept while offline and posted again once there is a connection.
 */
public class PostAnswer {

    @SerializedName("container_id")
    @Expose
    private long containerId;
    @SerializedName("answer")
    @Expose
    private String answerString;
    @SerializedName("user_id")
    @Expose
    private long userId;

    public PostAnswer(long containerId, String answerString, long userId) {
        this.containerId = containerId;
        this.answerString = answerString;
        this.userId = userId;
    }

    public long getContainerId() {
        return containerId;
    }

    public String getAnswerString() {
        return answerString;
    }

    public long getUserId() {
        return userId;
    }
}
