package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One reason to meet: a label and its value. A value of type "website" is shown as a link.
 */
public class Rtm implements Serializable {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("type")
    @Expose
    private String type;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isWebsite() {
        return "website".equalsIgnoreCase(type);
    }
}
