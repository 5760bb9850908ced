/*
 * Request body with a registration id and a type, sent as user_registration_id and type and fixed
 * at construction.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a LinkedIn login.
 */
public class PostLinkedIn {

    @SerializedName("user_registration_id")
    @Expose
    private String userRegistrationId;
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Both parameters are Strings, so the compiler does not check their order at the call site.
     */
    public PostLinkedIn(String userRegistrationId, String type) {
        this.userRegistrationId = userRegistrationId;
        this.type = type;
    }
}
