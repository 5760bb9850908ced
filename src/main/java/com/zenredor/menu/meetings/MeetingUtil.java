/*
 * Checks with the server whether the user has hit the limit on pending meetings, shows a limit
 * dialog when they have, and reports the outcome through OnMeetingLimit. The request runs
 * asynchronously through Retrofit, so the callback fires later from the enqueue callbacks. The
 * mBuilder field is shared between calls and stops a second dialog from opening while one is
 * showing. getInstance only returns something after the constructor has run at least once.
 */
package com.zenredor.menu.meetings;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MeetingAvailable;

import dk.taltaren.utils.NLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingUtil {


    /**
     * Holds the most recently constructed MeetingUtil; it stays null until a constructor call.
     */
    private static MeetingUtil instance;

    /**
     * A non-null value means a limit dialog is currently on screen; the dismiss and cancel
     * listeners reset it to null.
     */
    AlertDialog.Builder mBuilder;

    public MeetingUtil() {
        instance = this;
    }

    public static MeetingUtil getInstance() {
        return instance;
    }

    public void checkMeetingLimit(final Activity activity, long userId, String userKey, final OnMeetingLimit onMeetingLimit) {
        Call<BaseModel<MeetingAvailable>> getMeetingLimitTask = RetrofitApi.getInstance().getApiInterface().getMeetingAvailability(userId, userKey);
        getMeetingLimitTask.enqueue(new Callback<BaseModel<MeetingAvailable>>() {
            @Override
            public void onResponse(Call<BaseModel<MeetingAvailable>> call, Response<BaseModel<MeetingAvailable>> response) {
                // When the response is not successful, the error is logged and neither callback
                // method is called.
                if (!response.isSuccessful()) {
                    NLog.e("", response.message());
                    return;
                }

                // This relies on a successful response carrying a body with data present.
                if (response.body().data.getPendingLimitHit()) {
                    // A limit dialog is already showing
                    if (mBuilder != null)
                        return;

                    mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogPopupStyle));
                    mBuilder.setTitle(App.getInstance().data.getTranslation().pendingMeetingsLimitReachedPopupTitle);
                    mBuilder.setMessage(App.getInstance().data.getTranslation().pendingMeetingsLimitReachedPopupText);
                    mBuilder.setPositiveButton(App.getInstance().data.getTranslation().utilOk, null);
                    // Clearing the builder on dismiss, and on cancel below, lets a later limit hit
                    // open a fresh dialog.
                    mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mBuilder = null;
                        }
                    });
                    mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mBuilder = null;
                        }
                    });
                    mBuilder.show();
                    // The caller is notified right after the dialog is shown, not when it is
                    // closed.
                    onMeetingLimit.onMeetingLimitHit();
                } else {
                    onMeetingLimit.onMeetingLimitNotHit();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MeetingAvailable>> call, Throwable t) {
                // A network failure counts as "not hit", so the caller can carry on.
                NLog.e("", String.valueOf(t.getMessage()));
                onMeetingLimit.onMeetingLimitNotHit();
            }
        });
    }

    public interface OnMeetingLimit {
        void onMeetingLimitHit();
        void onMeetingLimitNotHit();
    }


}
