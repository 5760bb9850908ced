/*
 * Holds the four texts of one card translation as Gson parses them. Each getter returns null when
 * its key is absent from the response, and nothing in the class sets them after parsing.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The texts of a tutorial card.
 */
public class TutorialTranslation {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("headline")
    @Expose
    private String headline;
    @SerializedName("subheader")
    @Expose
    private String subheader;
    @SerializedName("summary")
    @Expose
    private String summary;

    public String getName() {
        return name;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSubheader() {
        return subheader;
    }

    public String getSummary() {
        return summary;
    }
}
