/*
 * Tests of the app's own login screen against the stub server. They cover badge id with email,
 * Facebook through its login screen or with a still valid token, LinkedIn through its web pages,
 * and the re-login ErrorHandler makes on a 403 with the stored LinkedIn token. The server is reset
 * before each test and AppRun.closeAll runs after each. Results are checked through the class of
 * the next started screen, the user held in App.data and the stored tokens.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.LauncherMainActivity;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.util.ErrorHandler;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's own login screen (not white-label): badge id and email, Facebook, LinkedIn. */
@RunWith(RobolectricTestRunner.class)
public class GripLoginPassActivityTest {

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

    /**
     * Class name of the component an intent starts, for comparing with the expected screen.
     */
    private static String screen(Intent started) {
        return started.getComponent().getClassName();
    }

    @Test
    public void theBadgeIdAndEmailLogInAndThePostLoginStepsOpenTheMainScreen() throws Exception {
        // Cleo's badge registers her for the seeded event (container 1, which has tutorial cards).
        JsonObject member = new JsonObject();
        // The row is added to the server's memberships table before the app starts, so it is
        // already there when the login happens.
        member.addProperty("user_id", 101);
        member.addProperty("container_id", 1);
        StubServer.shared().appTable("memberships").add(member);
        // BUNDLE_ID 2 is given to the launcher and is expected to reach the main screen's intent
        // unchanged.
        Activity login = AppRun.start(new Intent(App.getInstance(), LauncherMainActivity.class).putExtra("BUNDLE_ID", 2L));
        assertTrue(login instanceof GripLoginPassActivity);
        ((TextView) login.findViewById(R.id.email)).setText("cleo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("BADGE-2001");
        AppRun.tap(login.findViewById(R.id.btn_login));

        Intent main = AppRun.nextStarted(login);
        assertEquals(MainFragmentActivity.class.getName(), screen(main));
        assertEquals(2L, main.getLongExtra("BUNDLE_ID", 0));
        assertEquals("Cleo Lund", App.data.getUser().getName());
        // The server issues the new session's token, which is expected to start with "token-".
        assertTrue(App.data.getUser().getAccessToken().startsWith("token-"));
        // The join answered the event, now the one community she swipes in; her deck is cached.
        assertEquals(1, App.data.getContainer().getId());
        // Two matches are expected in the cached deck; the wait covers the deck loading after the
        // screen has opened.
        AppRun.until(() -> App.data.getUserMatches().size() == 2);
    }

    @Test
    public void facebookLogsInTheUserOfTheAccount() throws Exception {
        Activity login = AppRun.start();
        AppRun.tap(login.findViewById(R.id.button_facebook));
        AppRun.answerFacebookLogin(login, "fb-token-dan");

        assertEquals(MainFragmentActivity.class.getName(), screen(AppRun.nextStarted(login)));
        assertEquals("Dan Moreau", App.data.getUser().getName());
        // After a Facebook login the server's token for that account is stored under ACCESS_TOKEN.
        assertEquals("token-dan", App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null));
    }

    @Test
    public void aValidFacebookTokenIsUsedAgainWithoutFacebooksScreenAndAnAccountNotLinkedShowsTheError() throws Exception {
        Activity login = AppRun.start();
        // With a current Facebook token set, the tap logs in without Facebook's screen; this
        // account is not linked to a user, so the server's Not Found comes back as a toast.
        AccessToken.setCurrentAccessToken(facebookToken("fb-token-cleo"));
        AppRun.tap(login.findViewById(R.id.button_facebook));
        AppRun.until(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));

        // The second token belongs to a linked account, so the same tap now logs in.
        AccessToken.setCurrentAccessToken(facebookToken("fb-token-dan"));
        AppRun.tap(login.findViewById(R.id.button_facebook));
        assertEquals(MainFragmentActivity.class.getName(), screen(AppRun.nextStarted(login)));
        assertEquals("Dan Moreau", App.data.getUser().getName());
    }

    private static AccessToken facebookToken(String token) {
        // Only the token string varies; the empty list is the granted permissions, and the nulls
        // leave the other permission sets and all dates unset.
        return new AccessToken(token, "zenredor", "facebook-user", Collections.emptyList(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
    }

    @Test
    public void linkedInsPagesLogInTheUserOfTheAccount() throws Exception {
        Activity login = AppRun.start();
        AppRun.tap(login.findViewById(R.id.button_linkedin));
        // The LinkedIn dialog is added after the tap, so the test waits until it can be found.
        AppRun.until(() -> linkedIn(login) != null);
        WebView page = linkedIn(login).getView().findViewById(R.id.fragment_login_wv);

        // submitForm posts the login form to the page's last loaded URL and returns the redirect
        // URL, which is then handed to the page's WebViewClient as if the page were navigating
        // there.
        String redirect = AppRun.submitForm(shadowOf(page).getLastLoadedUrl(), "email=dan%40linkedin.example&password=dan-on-linkedin&action=login");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);

        assertEquals(MainFragmentActivity.class.getName(), screen(AppRun.nextStarted(login)));
        assertEquals("Dan Moreau", App.data.getUser().getName());
        assertTrue(App.data.getLinkedInToken().startsWith("li-token-"));
    }

    /**
     * Found by the tag equal to the dialog's simple class name; null until it has been added.
     */
    private static DialogFragment linkedIn(Activity login) {
        return (DialogFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(LinkedInDialogFragment.class.getSimpleName());
    }

    @Test
    public void aForbiddenCallLogsInAgainWithTheStoredLinkedInTokenAndARefusedOneLeavesForTheLoginScreen() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-dan");
        // A one-element array, because lambdas can only capture effectively final locals but the
        // callbacks below must set the flag.
        boolean[] loggedIn = {false};
        App.data.setLinkedInToken("li-token-dan");
        // A 403 with a LinkedIn token the server knows leads to a fresh login, after which the
        // callback runs.
        ErrorHandler.onUnauthorized(main, 403, () -> loggedIn[0] = true);
        AppRun.until(() -> loggedIn[0]);

        // The server does not know this token, so the re-login is refused and the app starts the
        // login screen.
        App.data.setLinkedInToken("li-token-unknown");
        ErrorHandler.onUnauthorized(main, 403, () -> loggedIn[0] = false);
        assertEquals(GripLoginPassActivity.class.getName(), screen(AppRun.nextStarted(main)));
        // Still true: the second callback, which would have set it to false, never ran.
        assertTrue(loggedIn[0]);
    }
}
