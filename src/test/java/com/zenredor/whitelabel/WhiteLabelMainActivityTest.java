/*
 * Runs the white-label badge login screen against the StubServer. With both social logins turned
 * off in the config, a good badge and e-mail lead straight to the main screen. An e-mail that the
 * server does not hold with the badge shows an error toast. A token already in shared preferences
 * logs the user back in without any input. Each test sets its config before the app starts and
 * closes all activities afterwards.
 */
package com.zenredor.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    private static Intent logIn(Activity login, String badgeId, String email) throws Exception {
        ((TextView) login.findViewById(R.id.badge_id_et)).setText(badgeId);
        ((TextView) login.findViewById(R.id.email_et)).setText(email);
        AppRun.tap(login.findViewById(R.id.toolbar_login_button));
        return AppRun.nextStarted(login);
    }

    @Test
    public void withNoSocialLoginOnOfferTheBadgeLoginSkipsTheSocialStepToTheMainScreen() throws Exception {
        StubServer.shared().config("login_settings", "login_facebook", "0");
        StubServer.shared().config("login_settings", "login_linkedin", "0");
        Activity login = AppRun.startWhiteLabel();
        assertTrue(login instanceof WhiteLabelMainActivity);

        // The e-mail differs in case and ends with a space, yet the login must still match it to
        // the badge's user and create no registration.
        Intent main = logIn(login, "BADGE-2001", "Cleo@example.com ");

        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Cleo Lund", App.data.getUser().getName());
        // The server issues the session token for this login; only its prefix is fixed.
        assertTrue(App.data.getUser().getAccessToken().startsWith("token-"));
        assertEquals(0, StubServer.shared().appTable("registrations").size());
    }

    @Test
    public void aBadgeIdThatTheServerDoesNotHoldWithTheEmailShowsTheError() throws Exception {
        Activity login = AppRun.startWhiteLabel();
        ((TextView) login.findViewById(R.id.badge_id_et)).setText("BADGE-2001");
        ((TextView) login.findViewById(R.id.email_et)).setText("dan@example.com");
        AppRun.tap(login.findViewById(R.id.toolbar_login_button));

        // until keeps the app running until the toast shows the error text. Afterwards the login
        // button must be usable again and no user may be set.
        AppRun.until(() -> "Unknown badge id or email".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.toolbar_login_button).isEnabled());
        assertEquals(null, App.data.getUser());
    }

    @Test
    public void aStoredTokenResumesThroughGetMe() throws Exception {
        // With a stored token, the screen skips the form, loads the current user through the
        // get-me call and opens the main screen.
        App.getInstance().getSharedPrefs().edit().putString("ACCESS_TOKEN", "token-dan").commit();
        Activity login = AppRun.startWhiteLabel();

        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(login).getComponent().getClassName());
        assertEquals("Dan Moreau", App.data.getUser().getName());
    }
}
