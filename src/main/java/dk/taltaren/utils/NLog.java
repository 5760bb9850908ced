/*
 * Static shortcuts to android.util.Log at error, debug, info, warning and verbose levels. The
 * overloads without a tag log under "NLog", and every message goes through String.valueOf first.
 */
package dk.taltaren.utils;

import android.util.Log;

/**
 * Static logging over android.util.Log. Calls without a tag log under "NLog".
 */
public class NLog
{
    private static final String TAG = "NLog";

    public static boolean isDebugEnabled()
    {
        // Asks only about the "NLog" tag, so it gives no answer for callers that log under their
        // own tag.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void e(String tag, String msg)
    {
        // String.valueOf makes a null message log as the text "null".
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t)
    {
        // The throwable's toString becomes the message, and its stack trace is logged with it.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void e(Throwable t)
    {
        e(TAG, t);
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg)
    {
        d(TAG, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg)
    {
        i(TAG, msg);
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Logs a trace message at verbose level.
     */
    public static void t(String msg)
    {
        Log.v(TAG, String.valueOf(msg));
    }
}
