/*
 * Holds two string maps read from JSON, query parameters and headers, which are returned as stored
 * for the caller to apply.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The query parameters and headers of the SAML identity provider request.
 */
public class SSOLoginInfo {

    /**
     * Either map is null when its key is missing from the JSON, and the getters return these maps,
     * not copies.
     */
    @SerializedName("sso_identity_query_params")
    @Expose
    private Map<String, String> ssoIdentityQueryParams;
    @SerializedName("sso_identity_query_headers")
    @Expose
    private Map<String, String> ssoIdentityQueryHeaders;

    public Map<String, String> getSsoIdentityQueryParams() {
        return ssoIdentityQueryParams;
    }

    public Map<String, String> getSsoIdentityQueryHeaders() {
        return ssoIdentityQueryHeaders;
    }
}
