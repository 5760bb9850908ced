/*
 * Request body sent as ref_id and email, fixed at construction.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the badge id (and email) login.
 */
public class PostRefidAndEmail {

    @SerializedName("ref_id")
    @Expose
    private String refId;
    @SerializedName("email")
    @Expose
    private String email;

    /**
     * Badge id comes first and email second, the reverse of PostBadgeIdRecovery; both are Strings.
     */
    public PostRefidAndEmail(String refId, String email) {
        this.refId = refId;
        this.email = email;
    }
}
