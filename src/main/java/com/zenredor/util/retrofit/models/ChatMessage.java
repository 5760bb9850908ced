/*
 * Carries one message of a conversation as Gson reads it, exposed read-only through two getters.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation; message may hold HTML.
 */
public class ChatMessage {

    /**
     * A primitive long, so a missing sender_id reads as 0.
     */
    @SerializedName("sender_id")
    @Expose
    private long senderId;
    @SerializedName("message")
    @Expose
    private String message;

    public long getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }
}
