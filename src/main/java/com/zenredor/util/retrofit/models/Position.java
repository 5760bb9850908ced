/*
 * Holds one job position from JSON, read-only through getters.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A job position of the logged-in user.
 */
public class Position {

    /**
     * Filled from the JSON key "title", although the field and getter are named jobTitle.
     */
    @SerializedName("title")
    @Expose
    private String jobTitle;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    /**
     * Start and end dates stay raw strings; nothing here parses them, and a missing key reads as
     * null.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("summary")
    @Expose
    private String summary;

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSummary() {
        return summary;
    }
}
