package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The hosted-buyer programme of the user: its phase is "pre", "open" or "closed".
 */
public class HostedBuyerInfo {

    @SerializedName("phase")
    @Expose
    private String phase;

    public boolean isPrePhase() {
        return "pre".equalsIgnoreCase(phase);
    }

    public boolean isClosedPhase() {
        return "closed".equalsIgnoreCase(phase);
    }
}
