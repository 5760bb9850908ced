/*
 * Turns timestamps into display strings and a "yyyy-MM-dd'T'HH:mm:ss" string into epoch
 * milliseconds, always in the device's default time zone. convertDate takes milliseconds while
 * convertShortDate takes seconds and multiplies by 1000; each method catches its errors and
 * returns a fixed fallback instead of throwing.
 */
package com.zenredor.util;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for dates
 */
public class DateUtil {
    public static String convertDate(long timestamp)
    {
        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm MM/dd/yyyy");
            Date netDate = (new Date(timestamp));
            return sdf.format(netDate);
        }
        catch (Exception e){
            return "00/00/0000 00:00";
        }
    }

    public static String convertShortDate(long seconds)
    {
        try
        {
            TimeZone systemTimeZone = Calendar.getInstance().getTimeZone();
            Log.d("Time zone: ", systemTimeZone.getDisplayName());
            Date date = new Date(1000 * seconds);
            DateFormat sdf = null;

            if(DateUtils.isToday(seconds))
            {
                sdf = new SimpleDateFormat("dd. MM");
            }
            else
            {
                sdf = new SimpleDateFormat("HH:mm");
            }

            sdf.setTimeZone(systemTimeZone);
            return sdf.format(date);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Parses in the default zone, so "2015-07-22T14:00:00" maps to 14:00 local time in epoch
     * milliseconds; any exception yields 0, which cannot be told apart from the epoch itself.
     */
    public static long convertStringDateToLong(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return sdf.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
