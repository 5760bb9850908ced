package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of an SSO login: the protocol, the identity provider and its data (credentials or SAML result).
 */
public class PostSSOLogin {

    @SerializedName("protocol")
    @Expose
    private String protocol;
    @SerializedName("idp_name")
    @Expose
    private String idpName;
    @SerializedName("data")
    @Expose
    private Map<String, String> data;

    public PostSSOLogin(String protocol, String idpName, Map<String, String> data) {
        this.protocol = protocol;
        this.idpName = idpName;
        this.data = data;
    }
}
