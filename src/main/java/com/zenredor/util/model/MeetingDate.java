/*
 * Holds one meeting day as a display title plus the timeslots offered on it. parseFrom reformats
 * the JSON date string into the title and hands the timeslots array to the Parser. A MeetingDate
 * therefore holds MeetingTimeslot objects, which in turn hold MeetingLocation objects.
 */
package com.zenredor.util.model;

import com.zenredor.util.DateFormatter;
import com.zenredor.util.webservice.Parser;

import dk.taltaren.models.NArrayList;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;
import java.util.TimeZone;

public class MeetingDate implements Serializable{
    String dateTitle;
    NArrayList<MeetingTimeslot> timeslots;

    public MeetingDate() {

    }

    public MeetingDate(String dateTitle, NArrayList<MeetingTimeslot> timeslots) {
        this.dateTitle = dateTitle;
        this.timeslots = timeslots;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public void setDateTitle(String dateTitle) {
        this.dateTitle = dateTitle;
    }

    public NArrayList<MeetingTimeslot> getTimeslots() {
        return timeslots;
    }

    public void setTimeslots(NArrayList<MeetingTimeslot> timeslots) {
        this.timeslots = timeslots;
    }

    public static MeetingDate parseFrom(NJSONObject json) throws Exception {

        // Converts the raw date from the yyyy-MM-dd pattern to the EEEE dd/MM/yyyy pattern,
        // weekday name first, passing the default time zone's display name. The raw string is not
        // kept.
        String dateTitle = DateFormatter.formatStringDateFromString("yyyy-MM-dd", "EEEE dd/MM/yyyy", TimeZone.getDefault().getDisplayName(), json.getString("date"));
        NArrayList<MeetingTimeslot> timeslots = Parser.parseMeetingTimeslots(json.getNJSONArray("timeslots"));
        return new MeetingDate(dateTitle, timeslots);
    }
	
}
