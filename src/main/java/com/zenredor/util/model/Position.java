/*
 * Holds one job position from a profile. parseFrom reads it from JSON and hands raw date strings
 * to the constructor, which turns them into Calendar values. The year getters format those
 * calendars back to four-digit years for display, replacing the year 0002 with a fixed value.
 */
package com.zenredor.util.model;

import dk.taltaren.utils.date.NDateParser;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class Position implements Serializable{
    int id;
    String title;
    String companyName;
    boolean isCurrent;
    boolean isVisible;
    Calendar startDate;
    Calendar endDate;
    String summary;

    public Position(int id, String title, String companyName, boolean isCurrent, String startDate, String endDate, String summary, boolean isVisible) {
        this.id = id;
        this.title = title;
        this.companyName = companyName;
        this.isCurrent = isCurrent;
        // Both dates share one try block, so a ParseException on the start date also skips the end
        // date. Any date not parsed stays null, and its year getter then returns null.
        try {
            // Null or blank strings are skipped, leaving that date null.
            if(StringUtils.isNotBlank(startDate))

            this.startDate = NDateParser.stringToCalendar(startDate);

            if(StringUtils.isNotBlank(endDate))
            this.endDate = NDateParser.stringToCalendar(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.summary = summary;
        this.isVisible = isVisible;
    }

    public int getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }


    public String getCompanyName() {
        return companyName;
    }


    public boolean isCurrent() {
        return isCurrent;
    }

    public String getStartDateYear(){
        if (startDate == null)
            return null;
        // The yyyy pattern pads to four digits, which is why the check below compares against a
        // four-character string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        String year = sdf.format(startDate.getTime());
        // Year 0002 becomes X here but an empty string in getEndDateYear.
        if (year.equals("0002"))
            year = "X";

        return year;
    }

    public String getEndDateYear(){
        if (endDate == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        String year = sdf.format(endDate.getTime());
        if (year.equals("0002"))
            year = "";

        return year;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * title and company_name use getString, so a failure reading either surfaces as JSONException.
     * The other keys use opt accessors, and is_visible passes true as its fallback.
     */
    public static Position parseFrom(NJSONObject json) throws JSONException {
        int id =  json.optInt("id");
        String title = json.getString("title");
        String companyName = json.getString("company_name");
        boolean isCurrent = json.optBoolean("is_current");

        String startDate = json.optString("start_date");
        String endDate = json.optString("end_date");

        String summary = json.optString("summary");
        boolean visible = json. optBoolean("is_visible", true);

        return new Position(id, title, companyName, isCurrent, startDate, endDate, summary, visible);
    }

}
