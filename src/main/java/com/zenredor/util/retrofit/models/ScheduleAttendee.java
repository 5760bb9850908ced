/*
 * Holds one participant of a schedule item, read-only through getters. It is Serializable, which
 * lets ScheduleItem write its attendee list into a Parcel.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A participant of a schedule item.
 */
public class ScheduleAttendee implements Serializable {

    /**
     * The id is a String, as are the user-id keys of ScheduleItem's feedback map.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("company_name")
    @Expose
    private String companyName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }
}
