package com.zenredor.util;

import android.content.Context;

/**
 * The tutorial state kept in the app's preferences: the walkthrough and the first swipes seen.
 */
public class TutorialManager {

    /** The next user sees the tutorial again. */
    public static void reset(Context context) {
        context.getSharedPreferences(Constants.USER_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .remove(Constants.WALKTHROUGH)
                .remove(Constants.FIRST_SWIPE_LEFT)
                .remove(Constants.FIRST_SWIPE_RIGHT)
                .apply();
    }
}
