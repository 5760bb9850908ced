package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A badge scan: the thing that the scanned code belongs to. scanId is the code that was sent.
 */
public class Scan {

    @SerializedName("scan_id")
    @Expose
    private String scanId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thing_id")
    @Expose
    private Long thingId;

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getThingId() {
        return thingId;
    }

    public void setThingId(Long thingId) {
        this.thingId = thingId;
    }
}
