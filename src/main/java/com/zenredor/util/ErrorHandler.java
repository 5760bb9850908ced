/*
 * Shows the app's error dialogs and routes authorization failures back through the main activity.
 * Each dialog method builds fresh NAlertDialogOptions with the same layout and fonts, takes its
 * texts from the translation in App.data, and shows the dialog on the given activity. Each public
 * method returns without doing anything when the activity is null. Results come back through the
 * two small listener interfaces declared here, and every call into a listener is guarded by a null
 * check.
 */
package com.zenredor.util;

import android.app.Activity;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;

import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

public class ErrorHandler {

    public static void onAPIConnectionError(final Activity mActivity, final boolean isSwipe, final OnRetryDialogListener mOnRetryDialog) {

        if (mActivity == null)
            return;

        NAlertDialogOptions options = AlertOptionBuilder.getInstance();
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setStrings(null, App.data.getTranslation().errorConnectionAlert, App.data.getTranslation().utilCancel, App.data.getTranslation().utilRetry);

        NAlertDialog alertDialog = new NAlertDialog(mActivity, options, new NAlertListener() {
            @Override
            public void onRightClicked() {
                // A right click means retry and a left click cancel; with a null listener both
                // clicks do nothing further.
                if (mOnRetryDialog != null) {
                    mOnRetryDialog.onRetry();
                }
            }

            @Override
            public void onLeftClicked() {
                if (mOnRetryDialog != null) {
                    mOnRetryDialog.onCancel();
                }
            }

        });
        alertDialog.show();

    }

    /**
     * Answers the connection-error dialog: onRetry for the right button, onCancel for the left.
     */
    public static interface OnRetryDialogListener {
        void onRetry();

        void onCancel();
    }

    public static void onError(final Activity mActivity, final boolean isSwipe, final OnOkDialogListener mOnOkDialogListener) {

        if (mActivity == null)
            return;

        NAlertDialogOptions options = AlertOptionBuilder.getInstance();
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setStrings(null, App.data.getTranslation().errorUnknownError, App.data.getTranslation().utilOk, null);

        NAlertDialog alertDialog = new NAlertDialog(mActivity, options, new NAlertListener() {
            // Left empty, so only the left button reaches onOk.
            @Override
            public void onRightClicked() {

            }

            @Override
            public void onLeftClicked() {
                if (mOnOkDialogListener != null) {
                    mOnOkDialogListener.onOk();
                }
            }
        });
        alertDialog.show();

    }


    public static void onUnauthorized(final MainFragmentActivity mActivity, int statusCode, final OnOkDialogListener mOnOkDialogListener) {

        if (mActivity == null)
            return;

        // 403 renews the token in the background and 401 asks the user to log in again; onOk fires
        // only from onLoggedIn, and any other status code does nothing, so the listener is never
        // called.
        if(statusCode == 403){
            mActivity.getTokenInBackground(new MainFragmentActivity.OnLoggedInListenter() {
                @Override
                public void onLoggedIn() {
                    if (mOnOkDialogListener != null) {
                        mOnOkDialogListener.onOk();
                    }
                }
            });

        } else if (statusCode == 401) {
            mActivity.showLoginDialog(new MainFragmentActivity.OnLoggedInListenter() {
                @Override
                public void onLoggedIn() {
                    if (mOnOkDialogListener != null) {
                        mOnOkDialogListener.onOk();
                    }
                }
            });
        }

    }

    public static interface OnOkDialogListener {
        void onOk();
    }
}
