package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the full list of reasons the user is looking to meet people.
 */
public class PostUserMatches {

    @SerializedName("reasons")
    @Expose
    private List<String> reasons;

    public PostUserMatches(List<String> reasons) {
        this.reasons = reasons;
    }
}
