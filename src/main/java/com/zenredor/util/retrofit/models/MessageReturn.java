/*
 * Wraps a single message string from a JSON answer, read through getMessage; it is null when the
 * key is absent.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plain answer carrying a message.
 */
public class MessageReturn {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
