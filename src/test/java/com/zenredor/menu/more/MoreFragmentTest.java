/*
 * Exercises the More tab's entries and account actions against the shared server. A @Before step
 * resets the server, signs in, opens More, and settles so every test starts with the event's tiles
 * loaded. Tests then drive the screen only through taps and back presses. The helpers webPage,
 * confirm and launcher wrap the three recurring interactions: opening a web entry and reading the
 * URL it loaded, answering a confirmation dialog, and reading the activity started on logout. The
 * session is checked both in local state (shared preferences, App.data) and by calling the server
 * directly.
 */
package com.zenredor.menu.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.LauncherMainActivity;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.GripLoginPassActivity;
import com.zenredor.menu.profile.AboutFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.postmodels.PostLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** More and its settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /**
     * Set anew by openMore before each test and read by every helper.
     */
    private MainFragmentActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * Runs before each test: a fresh server state, a signed-in main screen, and the More tab drawn
     * down to its version number.
     */
    @Before
    public void openMore() throws Exception {
        StubServer.shared().reset();
        screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.fragment_more_version_number) != null);
        // the event's tiles loaded: an answer after a logout finds no user
        AppRun.settle();
    }

    @Test
    public void aboutFeedbackPoliciesShareAndVersion() throws Exception {
        // Only the version label is checked here; the text comes straight from the view.
        assertEquals("v1.1.343", text(R.id.fragment_more_version_number));
        // a member of one event has no other to switch to
        assertFalse(screen.findViewById(R.id.switch_event_container).isShown());

        AppRun.tap(screen.findViewById(R.id.fragment_more_about_us_fl));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof AboutFragment);
        assertTrue(AppRun.texts(screen.getFragmentOnTop().getView()).contains(App.data.getTranslation().aboutAboutUsBody));
        screen.onBackPressed();

        // Each web entry is opened, its toolbar title checked, and the URL the in-app web view
        // loaded returned, after which the helper has already gone back to More.
        assertEquals("https://feedback.example/to/form", webPage(R.id.fragment_more_user_feedback_fl, "Feedback on Zenredor"));
        assertEquals("https://app.example/privacy-policy/", webPage(R.id.privacy_policy_container, "Privacy policy"));
        assertEquals("https://app.example/acceptable-use-policy/", webPage(R.id.usage_policy_container, "Acceptable use policy"));

        // with no Facebook app on the device, the web sharer
        AppRun.tap(screen.findViewById(R.id.fragment_more_shareapp_fl));
        // ButterKnife takes clicks again once the main looper has run
        AppRun.until(() -> true);
        // The share tap starts a view intent instead of a share chooser, so its action and data
        // string are checked directly.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://app.example", share.getDataString());
    }

    @Test
    public void logOutForgetsTheSessionButNotTheTextsAndGoesBackToTheLogin() throws Exception {
        AppRun.tap(screen.findViewById(R.id.fragment_more_sign_out_fl));
        confirm("Do you want to log out?");

        assertNull(App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null));
        assertNull(App.data.getUser());
        // The translation object still answers after logout, which proves the texts were not
        // cleared with the session.
        assertEquals("About us", App.data.getTranslation().settingsAboutUs);
        assertTrue(screen.isFinishing());
        // The launcher intent is opened, the activity it starts is opened in turn, and that one
        // must be the login screen.
        assertTrue(AppRun.open(AppRun.nextStarted(AppRun.open(launcher()))) instanceof GripLoginPassActivity);
    }

    @Test
    public void deletingTheAccountDeactivatesItOnTheServerAndLogsOut() throws Exception {
        AppRun.tap(screen.findViewById(R.id.fragment_more_delete_button));
        confirm("Delete your account? This cannot be undone.");
        // The delete call and the logout are asynchronous, so the test waits until the screen is
        // finishing before checking the toast.
        AppRun.until(screen::isFinishing);

        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherMainActivity.class.getName(), launcher().getComponent().getClassName());
        // the token no longer opens the account
        App.getInstance().getSharedPrefs().edit().putString("ACCESS_TOKEN", "token-anna").commit();
        assertEquals(401, RetrofitApi.getInstance().getApiInterface().getMeCall().execute().code());
        // The token is cleared again before logging in, so the login request carries no session;
        // 404 means the account is gone.
        App.getInstance().clearToken();
        assertEquals(404, RetrofitApi.getInstance().getApiInterface().postLogin(new PostLogin("anna@example.com", "anna-secret", null)).execute().code());
    }

    @Test
    public void whenTheServerRefusesTheTokenTheAppLogsOut() throws Exception {
        // the account deleted on another device
        assertEquals(200, RetrofitApi.getInstance().getApiInterface().postDeleteuser().execute().code());
        // Deleting alone does not close the screen; nothing happens until the app makes a call.
        assertFalse(screen.isFinishing());

        // Opening the skipped list makes a request with the refused token, and that refusal must
        // log the app out.
        AppRun.tap(screen.findViewById(R.id.fragment_more_rec_skipped_fl));
        AppRun.until(screen::isFinishing);
        assertNull(App.data.getUser());
        assertEquals(LauncherMainActivity.class.getName(), launcher().getComponent().getClassName());
    }

    /**
     * Reads a TextView's current text by id on the main screen; it throws if the view is missing
     * or not a TextView.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the page of the entry in the in-app web view; the URL it loads. */
    private String webPage(int entry, String title) throws InterruptedException {
        AppRun.tap(screen.findViewById(entry));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof TileButtonWebviewFragment);
        assertEquals(title, ((TextView) screen.getFragmentOnTop().getView().findViewById(R.id.toolbar_title)).getText().toString());
        String url = shadowOf((WebView) screen.getFragmentOnTop().getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // Going back and waiting until the web fragment is gone leaves More on top for the next
        // entry.
        screen.onBackPressed();
        AppRun.until(() -> !(screen.getFragmentOnTop() instanceof TileButtonWebviewFragment));
        return url;
    }

    /** Answers the red confirmation with its right button. */
    private void confirm(String question) throws InterruptedException {
        // The dialog may be shown a looper turn after the tap, so the test waits for it to be both
        // created and showing.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the message first makes sure the right dialog is confirmed.
        assertEquals(question, ((TextView) dialog.findViewById(R.id.ndialog_message_tv)).getText().toString());
        AppRun.tap(dialog.findViewById(R.id.ndialog_right_btn));
    }

    /** The screen started last: the launcher after a logout. */
    private Intent launcher() throws InterruptedException {
        // As with the share tap, the always-true wait lets pending main-looper work run before the
        // next started activity is read.
        AppRun.until(() -> true);
        return shadowOf(screen).getNextStartedActivity();
    }
}
