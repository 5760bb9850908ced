/*
 * Request body for one chat message, fixed at construction and with no getters.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a chat message.
 */
public class PostChatMessage {

    /**
     * Gson sends this under the key "reciever_user_id" as spelled there; renaming the field does
     * not change the key.
     */
    @SerializedName("reciever_user_id")
    @Expose
    private int recieverUserId;
    @SerializedName("message")
    @Expose
    private String message;

    public PostChatMessage(int recieverUserId, String message) {
        this.recieverUserId = recieverUserId;
        this.message = message;
    }
}
