/*
 * Drives the white-label badge login in Robolectric up to the social-connect screen it opens,
 * against the shared StubServer. It then checks the ways out of that screen: connecting with
 * Facebook, skipping, and a cancelled Facebook login. It also checks that the skip link disappears
 * when the config forbids it. Each test starts from a reset server and closes every activity
 * AppRun opened, so config changes and logins do not leak into the next test.
 */
package com.zenredor.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaConnectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // Restores the server's data and config, so each test sees the same registered user and
        // the same settings.
        StubServer.shared().reset();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /** Cleo's badge login on the white-label login screen: the social-connect step that it opens. */
    private static Activity socialStep() throws Exception {
        // Enters a badge id and e-mail that the server holds for one registered user.
        Activity login = AppRun.startWhiteLabel();
        ((TextView) login.findViewById(R.id.badge_id_et)).setText("BADGE-2001");
        ((TextView) login.findViewById(R.id.email_et)).setText("cleo@example.com");
        AppRun.tap(login.findViewById(R.id.toolbar_login_button));
        // nextStarted returns the Intent that the login started, and open launches it, giving the
        // social-connect activity.
        return AppRun.open(AppRun.nextStarted(login));
    }

    @Test
    public void afterTheBadgeLoginFacebookConnectsTheRegisteredUserAndTheMainScreenOpens() throws Exception {
        Activity social = socialStep();
        assertTrue(social instanceof SocialMediaConnectActivity);
        // The title greets the user by the full name the server returned for the badge.
        assertEquals("Welcome, Cleo Lund", ((TextView) social.findViewById(R.id.title_tv)).getText().toString());

        AppRun.tap(social.findViewById(R.id.connect_facebook_button));
        // AppRun answers the Facebook login that the tap started with this access token, as a
        // completed login would.
        AppRun.answerFacebookLogin(social, "fb-token-cleo");

        Intent main = AppRun.nextStarted(social);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Cleo Lund", App.data.getUser().getName());
        // The session token held by the logged-in user is also stored under ACCESS_TOKEN in shared
        // preferences.
        assertEquals(App.data.getUser().getAccessToken(), App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null));
        // Facebook now logs Cleo in.
        assertEquals("Cleo Lund", RetrofitApi.getInstance().getApiInterface().postLoginFacebook("fb-token-cleo").execute().body().data.getName());
    }

    @Test
    public void skipLogsTheRegisteredUserIn() throws Exception {
        Activity social = socialStep();
        AppRun.tap(social.findViewById(R.id.skip_tv));

        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(social).getComponent().getClassName());
        assertEquals("Cleo Lund", App.data.getUser().getName());
        // Skipping still logs the user in but writes nothing to the server's registrations table.
        assertEquals(0, StubServer.shared().appTable("registrations").size());
    }

    @Test
    public void skipIsNotOfferedWhenTheConfigForbidsIt() throws Exception {
        // With skip_social set to 0 under login_settings, the skip link is GONE, not merely
        // disabled.
        StubServer.shared().config("login_settings", "skip_social", "0");
        assertEquals(View.GONE, socialStep().findViewById(R.id.skip_tv).getVisibility());
    }

    @Test
    public void aCancelledFacebookLoginLeavesBothButtonsUsable() throws Exception {
        Activity social = socialStep();
        AppRun.tap(social.findViewById(R.id.connect_facebook_button));
        // Takes the Facebook login that the tap started for a result, and later hands it back as
        // cancelled with no data.
        ShadowActivity.IntentForResult facebook = shadowOf(social).getNextStartedActivityForResult();
        shadowOf(social).getNextStartedActivity();
        shadowOf(social).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        // Lets the activity process the cancelled result before the buttons and the dialog are
        // read.
        AppRun.settle();

        assertTrue(social.findViewById(R.id.connect_facebook_button).isEnabled());
        assertTrue(social.findViewById(R.id.connect_linkedin_button).isEnabled());
        // The last dialog shown must no longer be showing once the login is cancelled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
