package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a social login that attaches a registration.
 */
public class PostRegistrationId {

    @SerializedName("user_registration_id")
    @Expose
    private String userRegistrationId;

    public PostRegistrationId(String userRegistrationId) {
        this.userRegistrationId = userRegistrationId;
    }
}
