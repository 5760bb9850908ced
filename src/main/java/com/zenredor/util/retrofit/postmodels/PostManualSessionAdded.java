package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of joining a session; manual is true when the user added it from the event program.
 */
public class PostManualSessionAdded {

    @SerializedName("manual")
    @Expose
    private boolean manual;

    public PostManualSessionAdded(boolean manual) {
        this.manual = manual;
    }
}
