package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error body of a failed call: {"message": "..."}.
 */
public class PostHttpException {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
