package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the full list of subjects the user is interested in.
 */
public class PostUserInterests {

    @SerializedName("reasons")
    @Expose
    private List<String> reasons;

    public PostUserInterests(List<String> reasons) {
        this.reasons = reasons;
    }
}
