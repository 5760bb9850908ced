/*
 * Holds a numeric feedback value and a message, which Gson maps to the JSON keys "feedback" and
 * "feedback_message".
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BodyFeedback {

    @SerializedName("feedback")
    @Expose
    private int feedback;
    @SerializedName("feedback_message")
    @Expose
    private String feedbackMessage;

    /**
     * Both values are set only here, because the class has getters and no setters.
     */
    public BodyFeedback(int feedback, String feedbackMessage) {
        this.feedback = feedback;
        this.feedbackMessage = feedbackMessage;
    }

    public int getFeedback() {
        return feedback;
    }

    public String getFeedbackMessage() {
        return feedbackMessage;
    }

}
