/*
 * Request body sent as email and ref_id, fixed at construction.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the badge id recovery request.
 */
public class PostBadgeIdRecovery {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("ref_id")
    @Expose
    private String refId;

    /**
     * Email comes first here but second in PostRefidAndEmail; both are Strings, so a swap still
     * compiles.
     */
    public PostBadgeIdRecovery(String email, String refId) {
        this.email = email;
        this.refId = refId;
    }
}
