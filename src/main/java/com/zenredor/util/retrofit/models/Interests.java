/*
 * Holds one interest word with its type, filled by Gson or built through the setters; Matches
 * reuses it unchanged.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subject the user is interested in.
 */
public class Interests {

    @SerializedName("word")
    @Expose
    private String word;
    /**
     * The type can be set here, but no getter returns it.
     */
    @SerializedName("type")
    @Expose
    private String type;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setType(String type) {
        this.type = type;
    }
}
