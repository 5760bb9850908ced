package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A day with free slots for a meeting: date is "yyyy-MM-dd", dateLong its start in epoch seconds.
 */
public class MeetingDate {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("date_long")
    @Expose
    private long dateLong;
    @SerializedName("timeslots")
    @Expose
    private ArrayList<Timeslot> timeslots;

    public String getDate() {
        return date;
    }

    public long getDateLong() {
        return dateLong;
    }

    public ArrayList<Timeslot> getTimeslots() {
        return timeslots;
    }
}
