package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of skipping the social connect step after a badge login.
 */
public class PostSkip {

    @SerializedName("user_registration_id")
    @Expose
    private String userRegistrationId;

    public PostSkip(String userRegistrationId) {
        this.userRegistrationId = userRegistrationId;
    }
}
