package dk.taltaren.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class NKeyboardController
{
    public static void hideKeyboard(Activity activity)
    {
        if (activity == null)
            return;
        View focus = activity.getCurrentFocus();
        if (focus == null)
            focus = activity.getWindow().getDecorView();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Focuses the view and shows the keyboard for it; forced shows it even where the system would
     * not show it by itself.
     */
    public static void showKeyboard(Activity activity, View view, boolean forced)
    {
        view.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
    }
}
