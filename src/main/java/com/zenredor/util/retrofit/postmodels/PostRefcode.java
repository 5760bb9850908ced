package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of joining a private container with its reference code or password.
 */
public class PostRefcode {

    @SerializedName("ref_code")
    @Expose
    private String refCode;

    public PostRefcode(String refCode) {
        this.refCode = refCode;
    }
}
