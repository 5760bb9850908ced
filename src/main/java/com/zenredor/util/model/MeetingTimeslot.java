/*
 * Holds one time range on a meeting day, its display text and the locations offered in it.
 * parseFrom reads the start and end strings, joins them into the display text and hands the
 * locations array to the Parser. Each timeslot therefore holds a list of MeetingLocation objects.
 */
package com.zenredor.util.model;

import com.zenredor.util.webservice.Parser;

import dk.taltaren.models.NArrayList;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

public class MeetingTimeslot implements Serializable {
    String startTime;
    String endTime;
    String displayString;
    NArrayList<MeetingLocation> locations;

    public MeetingTimeslot() {
    }

    /**
     * This constructor leaves displayString null; only parseFrom or setDisplayString fill it.
     */
    public MeetingTimeslot(String startTime, String endTime, NArrayList<MeetingLocation> locations) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.locations = locations;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public NArrayList<MeetingLocation> getLocations() {
        return locations;
    }

    public void setLocations(NArrayList<MeetingLocation> locations) {
        this.locations = locations;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    public static MeetingTimeslot parseFrom(NJSONObject json) throws Exception {

        String startTime = json.getString("time_start");
        String endTime = json.getString("time_end");
        // Joins the raw strings unchanged with a spaced dash, so start 09:00 and end 09:30 give
        // "09:00 - 09:30".
        String displayTime = String.format("%s - %s", startTime, endTime);

        NArrayList<MeetingLocation> locations = Parser.parseMeetingLocations(json.getNJSONArray("locations"));

        MeetingTimeslot timeslot = new MeetingTimeslot(startTime, endTime, locations);
        // Set after construction because the constructor takes no display text.
        timeslot.setDisplayString(displayTime);
        return timeslot;
    }
}
