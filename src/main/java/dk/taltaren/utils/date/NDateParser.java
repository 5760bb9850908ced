/*
 * Parses date strings into a Calendar or a Date with strict, US-locale SimpleDateFormat patterns.
 * stringToCalendar tries the known patterns in turn and throws when none fits.
 * stringToDateDateAndTime takes one pattern and returns null on failure.
 */
package dk.taltaren.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the server's date strings: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd".
 */
public class NDateParser
{
    private static final String DATE_AND_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Order matters, because parse ignores text left over after a match: with "yyyy-MM-dd" first,
     * a full timestamp would be accepted and its time dropped. A string with only a day part fails
     * both timed patterns and reaches the last one, which gives midnight.
     */
    private static final String[] FORMATS = {DATE_AND_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    public static Calendar stringToCalendar(String text) throws ParseException
    {
        for (String format : FORMATS)
        {
            try
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse(text, format));
                return calendar;
            }
            catch (ParseException ignored)
            {
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }

    /**
     * Parses text with the given pattern, or DATE_AND_TIME when it is null; null when it does not
     * parse.
     */
    public static Date stringToDateDateAndTime(String text, String format)
    {
        if (text == null)
            return null;
        try
        {
            return parse(text, format == null ? DATE_AND_TIME : format);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    private static Date parse(String text, String format) throws ParseException
    {
        // A new parser is made per call because SimpleDateFormat keeps state. Strict mode rejects
        // out-of-range fields, such as month 13, instead of rolling them over.
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        parser.setLenient(false);
        return parser.parse(text);
    }
}
