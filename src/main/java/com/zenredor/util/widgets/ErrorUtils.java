package com.zenredor.util.widgets;

import android.view.View;

import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;

/**
 * Shows an error to the user over a screen's view, and logs it.
 */
public class ErrorUtils {

    /** A view that is gone (a closed screen) shows nothing. */
    public static void showError(View view, String error) {
        if (view != null) {
            NToast.execute(view.getContext(), error);
        }
    }

    public static void showAndLogError(View view, String error, String tag) {
        NLog.e(tag, error);
        showError(view, error);
    }
}
