/*
 * Holds one free slot as Gson reads it: two clock strings and the locations open in it, plus a
 * joined label for display.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A free time slot ("HH:mm" to "HH:mm") and the locations free in it.
 */
public class Timeslot {

    @SerializedName("time_start")
    @Expose
    private String timeStart;
    @SerializedName("time_end")
    @Expose
    private String timeEnd;
    @SerializedName("locations")
    @Expose
    private ArrayList<Location> locations;

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    /**
     * Joins with " - ", so "09:00" and "09:30" give "09:00 - 09:30"; a missing end shows as
     * "null".
     */
    public String getDisplayString() {
        return timeStart + " - " + timeEnd;
    }
}
