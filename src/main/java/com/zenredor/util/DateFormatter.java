package com.zenredor.util;

import dk.taltaren.utils.NLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {


    /**
     * Formats a string date from one format to another e.g.:
     * Input: 2015-07-22T14:00:00
     * Output: 2015/07/22
     */
    public static String formatStringDateFromString(String inputFormat, String outputFormat, String timezone, String dateString) {

        String date = "";

        SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat);
        // An unrecognised zone ID falls back to GMT rather than failing. A null timezone leaves
        // the device default in place.
        if (timezone != null)
            inputFormatter.setTimeZone(TimeZone.getTimeZone(timezone));

        SimpleDateFormat outputFormatter = new SimpleDateFormat(outputFormat);
        if (timezone != null)
            outputFormatter.setTimeZone(TimeZone.getTimeZone(timezone));

        try {
            Date parsed = inputFormatter.parse(dateString);
            date = outputFormatter.format(parsed);

        } catch (ParseException e) {
            NLog.d("Parsing exception: " + e.getMessage());
        }

        // Stays "" when dateString does not match inputFormat.
        return date;
    }


    /**
     * Round-trips through outputFormat, so any field outputFormat does not print is dropped. For example,
     * "yyyy/MM/dd" yields local midnight of that day. On any parse failure this returns the epoch,
     * new Date(0), rather than null.
     */
    public static Date formatDateFromString(String inputFormat, String outputFormat, String timezone, String dateString) {

        String date = formatStringDateFromString(inputFormat, outputFormat, timezone, dateString);

        SimpleDateFormat outputFormatter = new SimpleDateFormat(outputFormat);
        if (timezone != null)
            outputFormatter.setTimeZone(TimeZone.getTimeZone(timezone));


        Date returnDate;
        try {

            returnDate = outputFormatter.parse(date);

        } catch (ParseException e) {
            NLog.d("Parsing exception: " + e.getMessage());
            returnDate = new Date(0);

        }

        return returnDate;
    }


    /**
     * Counts calendar-day boundaries in the device zone. For example, Monday 23:00 to Tuesday
     * 01:00 gives 1. Returns 0 when two is on or before one. The loop runs once per day of the
     * gap.
     */
    public static long daysBetween(Date one, Date two) {
        long difference =0;
        Calendar dayOne = getDatePart(one);
        Calendar dayTwo = getDatePart(two);

        while(dayOne.before(dayTwo)){
            dayOne.add(Calendar.DAY_OF_MONTH, 1);
            difference +=1;
        }
        return difference;
    }

    /**
     * Returns a new Calendar in the default zone, set to local midnight of date.
     */
    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }
}
