package com.zenredor.util.retrofit.models;

import java.io.Serializable;

/**
 * The job industry of a thing, built by JobIndustryDeserializer from the string on the wire.
 */
public class UserJobIndustry implements Serializable {

    private String jobIndustry;

    public UserJobIndustry(String jobIndustry) {
        this.jobIndustry = jobIndustry;
    }

    public String getJobIndustry() {
        return jobIndustry;
    }
}
