/*
 * Request body for a profile update, created empty and filled through setters; each field's Java
 * name matches its wire key, underscores included.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a profile update; fields left unset are not sent.
 */
public class PostMe {

    /**
     * name, first_name and last_name are separate keys, and setting one does not fill the others.
     */
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("headline")
    @Expose
    private String headline;
    @SerializedName("job_title")
    @Expose
    private String job_title;
    @SerializedName("company_name")
    @Expose
    private String company_name;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("summary")
    @Expose
    private String summary;

    /**
     * Passing null here is the same as never calling it, so this body cannot clear a field to
     * null; an empty string, by contrast, is still sent.
     */
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
