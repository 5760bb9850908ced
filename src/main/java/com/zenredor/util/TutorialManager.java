package com.zenredor.util;

import android.content.Context;

/**
 * The tutorial state kept in the app's preferences: the walkthrough and the first swipes seen.
 */
public class TutorialManager {

    /** Whether the user has swiped through the tutorial cards on the main screen. */
    public static boolean isTutorialSeen(Context context) {
        return context.getSharedPreferences(Constants.USER_SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(Constants.WALKTHROUGH, false);
    }

    public static void setTutorialSeen(Context context) {
        context.getSharedPreferences(Constants.USER_SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(Constants.WALKTHROUGH, true).apply();
    }

    /** The next user sees the tutorial again. */
    public static void reset(Context context) {
        context.getSharedPreferences(Constants.USER_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .remove(Constants.WALKTHROUGH)
                .remove(Constants.FIRST_SWIPE_LEFT)
                .remove(Constants.FIRST_SWIPE_RIGHT)
                .apply();
    }
}
