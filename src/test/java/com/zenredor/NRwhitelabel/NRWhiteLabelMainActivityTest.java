/*
 * Tests of the white-label social-first login and the start-swiping intro that follows it. Before
 * each test the server is reset and login_settings.is_social_first is set to 1, so every test here
 * sees the social-first login. One test logs in with Facebook and follows the intro to the main
 * screen. The other cancels the Facebook login and checks that both login buttons stay enabled.
 * AppRun.closeAll runs after each test.
 */
package com.zenredor.NRwhitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The social-first login of a white-label build, and the start-swiping intro that follows it. */
@RunWith(RobolectricTestRunner.class)
public class NRWhiteLabelMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        // Set after each reset, so every test here begins with the social-first login on.
        StubServer.shared().config("login_settings", "is_social_first", "1");
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void facebookLogsInAndTheStartSwipingIntroNamesTheCommunityThenOpensTheMainScreen() throws Exception {
        Activity login = AppRun.startWhiteLabel();
        assertTrue(login instanceof NRWhiteLabelMainActivity);
        AppRun.tap(login.findViewById(R.id.connect_facebook_button));
        // fb-token-dan is the token the stub server ties to the account whose name is checked
        // below.
        AppRun.answerFacebookLogin(login, "fb-token-dan");

        Activity intro = AppRun.open(AppRun.nextStarted(login));
        assertTrue(intro instanceof NRStartSwipingActivity);
        assertEquals("Dan Moreau", App.data.getUser().getName());
        // The intro's title and description name the community, and both are checked against the
        // texts the server serves.
        assertEquals("Welcome to Zenredor", ((TextView) intro.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Find the people you want to meet at Zenredor Event.", ((TextView) intro.findViewById(R.id.description_tv)).getText().toString());

        AppRun.tap(intro.findViewById(R.id.start_swiping_button));
        // The intro's button starts the main screen; only the started intent's class is checked.
        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(intro).getComponent().getClassName());
    }

    @Test
    public void aCancelledFacebookLoginLeavesBothLoginButtonsUsable() throws Exception {
        Activity login = AppRun.startWhiteLabel();
        AppRun.tap(login.findViewById(R.id.connect_facebook_button));
        // The Facebook login is started for a result; the next plain started intent is also taken
        // off Robolectric's queue before the cancel is delivered by hand.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        // Lets the handling of the cancelled result finish before the buttons are checked.
        AppRun.settle();

        assertTrue(login.findViewById(R.id.connect_facebook_button).isEnabled());
        assertTrue(login.findViewById(R.id.connect_linkedin_button).isEnabled());
    }
}
