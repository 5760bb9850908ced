/*
 * Formats epoch-second timestamps into display strings using Joda-Time patterns chosen from the
 * user's date-order and 12/24-hour settings. One lazily created shared instance holds both
 * settings, which default to the day-first order and 24-hour clock until init replaces them. Each
 * format method builds a lookup key from the setting strings, sometimes with a boolean appended,
 * fetches a pattern from one of the maps, and prints time * 1000 in the given zone or in Joda's
 * default zone when none is passed.
 */
package com.zenredor.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class NewDateUtils {

    private static String CONFIG_DATE_FORMAT_US = "MM/DD/YYYY";
    public static String CONFIG_DATE_FORMAT_EURO = "DD/MM/YYYY";
    private static String CONFIG_DATE_FORMAT_ASIA = "YYYY/MM/DD";
    private static String CONFIG_TIME_FORMAT_12 = "12 Hour";
    public static String CONFIG_TIME_FORMAT_24 = "24 Hour";

    /**
     * init must receive exactly one of the three date strings and one of the two time strings; any
     * other value makes a map lookup return null, and DateTimeFormat.forPattern then throws
     * IllegalArgumentException on the next format call.
     */
    private String configDateFormat = CONFIG_DATE_FORMAT_EURO;
    private String configTimeFormat = CONFIG_TIME_FORMAT_24;

    private static final String MEETING_DETAILS_DATE_FORMAT = "EEEE MMMM d";

    private static NewDateUtils instance;

    /**
     * Keys join the date setting, the time setting and the week flag, e.g. "DD/MM/YYYY" + "24
     * Hour" + true gives "DD/MM/YYYY24 Hourtrue", which maps to "EEEE 'at' HH:mm".
     */
    private Map<String, String> NOTIFICATIONS_LIST_FORMATS = new HashMap<String, String>() {

        {
            put(CONFIG_DATE_FORMAT_EURO + CONFIG_TIME_FORMAT_24 + true, "EEEE 'at' HH:mm");
            put(CONFIG_DATE_FORMAT_EURO + CONFIG_TIME_FORMAT_12 + true, "EEEE 'at' h:mm a");
            put(CONFIG_DATE_FORMAT_EURO + CONFIG_TIME_FORMAT_24 + false, "dd MMMM 'at' HH:mm");
            put(CONFIG_DATE_FORMAT_EURO + CONFIG_TIME_FORMAT_12 + false, "dd MMMM 'at' h:mm a");

            put(CONFIG_DATE_FORMAT_US + CONFIG_TIME_FORMAT_24 + true, "EEEE 'at' HH:mm");
            put(CONFIG_DATE_FORMAT_US + CONFIG_TIME_FORMAT_12 + true, "EEEE 'at' h:mm a");
            put(CONFIG_DATE_FORMAT_US + CONFIG_TIME_FORMAT_24 + false, "MMMM dd 'at' HH:mm");
            put(CONFIG_DATE_FORMAT_US + CONFIG_TIME_FORMAT_12 + false, "MMMM dd 'at' h:mm a");

            put(CONFIG_DATE_FORMAT_ASIA + CONFIG_TIME_FORMAT_24 + true, "EEEE 'at' HH:mm");
            put(CONFIG_DATE_FORMAT_ASIA + CONFIG_TIME_FORMAT_12 + true, "EEEE 'at' h:mm a");
            put(CONFIG_DATE_FORMAT_ASIA + CONFIG_TIME_FORMAT_24 + false, "MMMM dd 'at' HH:mm");
            put(CONFIG_DATE_FORMAT_ASIA + CONFIG_TIME_FORMAT_12 + false, "MMMM dd 'at' h:mm a");

        }
    };

    /**
     * Keyed by the time setting plus the today flag: today shows only the clock time, other days
     * only the day and month.
     */
    private Map<String, String> CHAT_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_TIME_FORMAT_24 + true, "HH:mm");
            put(CONFIG_TIME_FORMAT_12 + true, "h:mm a");
            put(CONFIG_TIME_FORMAT_24 + false, "dd MMM");
            put(CONFIG_TIME_FORMAT_12 + false, "MMM dd");

        }
    };

    private Map<String, String> CHAT_MEETING_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_TIME_FORMAT_24, "HH:mm EEEE MMMM dd");
            put(CONFIG_TIME_FORMAT_12, "h:mm a EEEE MMMM dd");

        }
    };

    private Map<String, String> EVENT_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_TIME_FORMAT_24, "HH:mm");
            put(CONFIG_TIME_FORMAT_12, "h:mm");
        }
    };

    private Map<String, String> GENERIC_TIME_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_TIME_FORMAT_24, "HH:mm");
            put(CONFIG_TIME_FORMAT_12, "h:mm a");
        }
    };

    private Map<String, String> DETAILED_PROFILE_DATE_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_DATE_FORMAT_US, "EEEE MM/dd/yyyy");
            put(CONFIG_DATE_FORMAT_EURO, "EEEE dd/MM/yyyy");
            put(CONFIG_DATE_FORMAT_ASIA, "EEEE yyyy/MM/dd");

        }
    };

    private Map<String, String> CREATE_MEETING_DATE_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_DATE_FORMAT_US, "MM-dd-yyyy");
            put(CONFIG_DATE_FORMAT_EURO, "dd-MM-yyyy");
            put(CONFIG_DATE_FORMAT_ASIA, "yyyy-MM-dd");

        }
    };

    private Map<String, String> MEETING_LIST_DATE_LIST_FORMATS = new HashMap<String, String>() {
        {
            // The quoted newline is a literal in the pattern, so US prints the month above the
            // day, e.g. "Jul" then "22" on the next line, while the other two put the day first.
            put(CONFIG_DATE_FORMAT_US, "MMM'\n'd");
            put(CONFIG_DATE_FORMAT_EURO, "d'\n'MMM");
            put(CONFIG_DATE_FORMAT_ASIA, "d'\n'MMM");

        }
    };

    private Map<String, String> HOMEFEED_MEETING_DATE_LIST_FORMATS = new HashMap<String, String>() {
        {
            put(CONFIG_DATE_FORMAT_US, "MMMM' 'd");
            put(CONFIG_DATE_FORMAT_EURO, "d' 'MMMM");
            put(CONFIG_DATE_FORMAT_ASIA, "d' 'MMMM");

        }
    };


    public static NewDateUtils getInstance() {
        if (instance == null)
            instance = new NewDateUtils();

        return instance;
    }

    /**
     * Replaces both settings on the shared instance, so every later call from any caller uses
     * them.
     */
    public void init(String userDefined, String configTimeFormat) {
        configDateFormat = userDefined;
        this.configTimeFormat = configTimeFormat;
    }

    public String formatNotificationsDate(long time, boolean withinWeek) {
        // Trace: 1437573600 seconds becomes 1437573600000 ms, 14:00 UTC on 22 July 2015; with the
        // default settings, a UTC default zone and an English locale it prints "Wednesday at
        // 14:00" when withinWeek is true and "22 July at 14:00" when false.
        return DateTimeFormat.forPattern(NOTIFICATIONS_LIST_FORMATS.get(configDateFormat + configTimeFormat + withinWeek)).withZone(DateTimeZone.forTimeZone((TimeZone.getDefault()))).print(time * 1000);
    }

    public String formatChatTime(long time, boolean isToday) {
        // No zone is set, so the pattern prints in Joda's default zone.
        return DateTimeFormat.forPattern(CHAT_LIST_FORMATS.get(configTimeFormat + isToday)).print(time * 1000);
    }

    public String formatTime(long time, String timeZone) {
        // DateTimeZone.forID rejects unknown IDs with IllegalArgumentException, so timeZone must
        // be a valid zone ID such as "UTC".
        return DateTimeFormat.forPattern(GENERIC_TIME_LIST_FORMATS.get(configTimeFormat)).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

    public String formatChatMeetingTime(long time, String timeZone) {
        return DateTimeFormat.forPattern(CHAT_MEETING_LIST_FORMATS.get(configTimeFormat)).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

    public String formatEventListTime(long time, String timeZone) {
        return DateTimeFormat.forPattern(EVENT_LIST_FORMATS.get(configTimeFormat)).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

    public String formatTime(String time) {
        // Takes a 24-hour "HH:mm" string instead of a timestamp and reprints it, e.g. "14:05"
        // becomes "2:05 PM" under the 12-hour setting in an English locale; input not matching
        // "HH:mm" throws from parseLocalTime.
        return DateTimeFormat.forPattern(GENERIC_TIME_LIST_FORMATS.get(configTimeFormat)).print(DateTimeFormat.forPattern("HH:mm").parseLocalTime(time));
    }

    public String formatDetailedProfileMeetingDate(long time, String timeZone) {
        return DateTimeFormat.forPattern(DETAILED_PROFILE_DATE_LIST_FORMATS.get(configDateFormat)).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

    public String formatMeetingListDate(long time, String timeZone) {
        return DateTimeFormat.forPattern(MEETING_LIST_DATE_LIST_FORMATS.get(configDateFormat)).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

    public String formatHomefeedMeetingListDate(long time, String timeZone) {
        return DateTimeFormat.forPattern(HOMEFEED_MEETING_DATE_LIST_FORMATS.get(configDateFormat)).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

    public String formatCreateMeetingDate(long time) {
        // Prints in the default zone; e.g. 1437573600 seconds gives "22-07-2015" with the
        // day-first setting when that zone is UTC.
        return DateTimeFormat.forPattern(CREATE_MEETING_DATE_LIST_FORMATS.get(configDateFormat)).print(time * 1000);
    }

    public String formatMeetingDetailsDate(long time, String timeZone) {
        // Uses one fixed pattern whatever the settings, so init has no effect on this output.
        return DateTimeFormat.forPattern(MEETING_DETAILS_DATE_FORMAT).withZone(DateTimeZone.forID(timeZone)).print(time * 1000);
    }

}
