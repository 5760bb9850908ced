package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the email login and of the account creation, which also names the badge id.
 */
public class PostLogin {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("ref_id")
    @Expose
    private String refId;

    public PostLogin(String email, String password, String refId) {
        this.email = email;
        this.password = password;
        this.refId = refId;
    }
}
