package com.zenredor.activities;

import android.os.Bundle;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * A screen of the email login flow, whose requests NewLoginEndpoint answers with events. A failed
 * request with this screen's requestTag (any tag when it is null) hides the progress and shows the
 * general login error.
 */
public abstract class NewLoginBaseActivity extends BaseActivityNew {

    String requestTag;

    /** Sets requestTag. */
    abstract void initRequestTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRequestTag();
    }

    @Subscribe
    public void onApiCallFailed(ApiCallFailedEvent event) {
        if (requestTag == null || requestTag.equals(event.getTag())) {
            hideProgress();
            showAndLogError(App.data.getTranslation().loginErrorGeneral);
        }
    }
}
