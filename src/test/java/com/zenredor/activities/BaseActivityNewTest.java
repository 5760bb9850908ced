/*
 * Checks that a screen built on BaseActivityNew answers a NoInternetException, posted on the
 * default EventBus, by starting NoConnectionActivity for a result under REQUEST_NO_CONNECTION. No
 * stub server is used.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zenredor.App;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.NoInternetException;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** An app screen that is on the bus opens the retry screen when a call finds no network. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityNewTest {

    @Test
    public void aCallWithoutNetworkOpensTheRetryScreenForItsResult() {
        // An empty Translation is set before the screen is built, so texts are present when it is
        // created.
        App.data.setTranslation(new Translation());
        // setup takes the screen through create, start and resume before the event is posted.
        BadgeSentActivity activity = Robolectric.buildActivity(BadgeSentActivity.class).setup().get();

        // Posted on the default bus, the one the screen listens on.
        EventBus.getDefault().post(new NoInternetException());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NoConnectionActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is what lets the screen tell the retry screen's result apart from
        // others.
        assertEquals(BaseActivityNew.REQUEST_NO_CONNECTION, started.requestCode);
    }
}
