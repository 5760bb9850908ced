/*
 * Drives the email login screens through Robolectric against the shared stub server, set to login
 * version 2. Each test starts from the activity that AppRun.start opened, taps a button, opens the
 * activity that the tap started, and types into its fields, chaining screens through the next
 * helper. Results are checked in three places: screen text, the signed-in user kept in App.data,
 * and, for logins made outside the UI, the response of a direct Retrofit login call. Before every
 * test the server is reset and reconfigured, and after every test all activities are closed.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.postmodels.PostLogin;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import stubserver.StubServer;

/** The email login flow that login_version 2 opens: log in with email and password, or claim an account with a badge id. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginWelcomeActivityTest {

    /**
     * The first activity of each test, started in setUp; every test begins its chain of screens
     * here.
     */
    private Activity welcome;

    @BeforeClass
    public static void startServer() throws Exception {
        // Creates or fetches the shared server once for the class; the returned instance is not
        // kept here.
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // Reset comes first and the login_version config second, both before AppRun.start, because
        // the first screen is chosen with that setting, as the first test's instanceof check
        // expects.
        StubServer.shared().reset();
        StubServer.shared().config("login_settings", "login_version", "2");
        welcome = AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * Taps the button on from, then opens and returns the activity whose intent that tap started.
     */
    private static Activity next(Activity from, int button) throws Exception {
        AppRun.tap(from.findViewById(button));
        return AppRun.open(AppRun.nextStarted(from));
    }

    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** The server's answer to a login with these credentials. */
    private static Response<?> login(String email, String password) throws Exception {
        // Calls the API synchronously with execute() and returns the raw Response, so callers can
        // check isSuccessful() or the status code, for example 400 after a rejected claim.
        return RetrofitApi.getInstance().getApiInterface().postLogin(new PostLogin(email, password, null)).execute();
    }

    /** The success mark shows for 1.5 s; the screen that then opens. */
    private static String afterTheSuccessMark(Activity screen) throws Exception {
        // The success mark must be visible first; idling the main looper for 1500 ms then runs the
        // delayed start of the next screen, whose class name is returned.
        AppRun.until(() -> screen.findViewById(R.id.login_success_container).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return AppRun.nextStarted(screen).getComponent().getClassName();
    }

    @Test
    public void aKnownEmailIsGreetedAndItsPasswordLogsIn() throws Exception {
        assertTrue(welcome instanceof NewLoginWelcomeActivity);
        // The login button leads to the email screen, and the toolbar button on it leads to the
        // password screen for a known email.
        Activity email = next(welcome, R.id.login_button);
        type(email, R.id.email_edit, "ben@example.com");
        Activity password = next(email, R.id.toolbar_login_button);
        // The greeting uses only the first name of the account found by email.
        assertEquals("Welcome back, Ben", text(password, R.id.greeting_text));

        type(password, R.id.password_edit, "ben-secret");
        AppRun.tap(password.findViewById(R.id.toolbar_login_button));

        assertEquals(MainFragmentActivity.class.getName(), afterTheSuccessMark(password));
        // A successful login stores the account's access token in the user held by App.data.
        assertEquals("token-ben", App.data.getUser().getAccessToken());
    }

    @Test
    public void anUnknownEmailAndAWrongPasswordShowInlineAndALoginLinkCanBeMailed() throws Exception {
        Activity email = next(welcome, R.id.login_button);
        type(email, R.id.email_edit, "nobody@example.com");
        // An unknown email starts no new screen: the error shows inline on the same email
        // activity.
        AppRun.tap(email.findViewById(R.id.toolbar_login_button));
        AppRun.until(() -> email.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("No user with this email was found.", text(email, R.id.error_text));

        // The same email activity is reused after the error, and retyping a known email lets it
        // advance.
        type(email, R.id.email_edit, "ben@example.com");
        Activity password = next(email, R.id.toolbar_login_button);
        type(password, R.id.password_edit, "not-bens");
        AppRun.tap(password.findViewById(R.id.toolbar_login_button));
        AppRun.until(() -> password.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("Wrong password", text(password, R.id.error_text));

        Activity link = next(password, R.id.email_me_a_link_button);
        // The description changes only after the server answers, so the test waits for the new
        // text before comparing.
        AppRun.until(() -> text(link, R.id.description_text).startsWith("We have sent"));
        assertEquals("We have sent a login link to ben@example.com. Open it on this device to log in.", text(link, R.id.description_text));
        // The stub server records the sent mail in its mails table; the first row's to field must
        // be the email typed earlier.
        assertEquals("ben@example.com", StubServer.shared().appTable("mails").get(0).getAsJsonObject().get("to").getAsString());
    }

    @Test
    public void aBadgeIdClaimsTheAccountWhosePasswordThenLogsIn() throws Exception {
        Activity badge = next(welcome, R.id.claim_account_button);
        type(badge, R.id.email_edit, "cleo@example.com");
        type(badge, R.id.badge_edit, "BADGE-2001");
        Activity create = next(badge, R.id.toolbar_login_button);
        // The email typed on the badge screen is carried over, already filled in, to the
        // create-account screen.
        assertEquals("cleo@example.com", text(create, R.id.email_edit));

        type(create, R.id.password_edit, "cleo-secret");
        AppRun.tap(create.findViewById(R.id.create_account_button));

        assertEquals(MainFragmentActivity.class.getName(), afterTheSuccessMark(create));
        assertEquals("Cleo Lund", App.data.getUser().getName());
        // The password chosen while claiming becomes the account's password for later logins.
        assertTrue(login("cleo@example.com", "cleo-secret").isSuccessful());
    }

    @Test
    public void aClaimNeedsSixCharactersAndTheEmailWithItsOwnBadgeId() throws Exception {
        Activity badge = next(welcome, R.id.claim_account_button);
        type(badge, R.id.email_edit, "cleo@example.com");
        type(badge, R.id.badge_edit, "BADGE-2002");
        Activity create = next(badge, R.id.toolbar_login_button);

        // "short" has five characters, one under the minimum of six, so the create button stays
        // disabled and the password error shows.
        type(create, R.id.password_edit, "short");
        assertFalse(create.findViewById(R.id.create_account_button).isEnabled());
        assertEquals(View.VISIBLE, create.findViewById(R.id.error_text_password).getVisibility());

        type(create, R.id.password_edit, "cleo-secret");
        AppRun.tap(create.findViewById(R.id.create_account_button));
        AppRun.until(() -> create.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        // BADGE-2002 is not Cleo's badge (the other claim test uses BADGE-2001), so the claim is
        // refused, and the login that follows returns 400 because no password was set.
        assertEquals("This email and badge ID do not match.", text(create, R.id.error_text));
        assertEquals(400, login("cleo@example.com", "cleo-secret").code());
    }
}
