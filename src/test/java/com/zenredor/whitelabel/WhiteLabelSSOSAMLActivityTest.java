/*
 * Tests the SAML login of a white-label build with sso set to 1. There the login screen shows
 * SSOLoginSAMLFragmentDialog with a web view for the identity provider's page, and setUp waits
 * until that page has loaded. signIn posts the provider's form to the StubServer and hands the
 * redirect to the web view's client. A good sign-in opens the main screen. A refused sign-in, or
 * an assertion the server does not know, removes the dialog and leaves the login screen open with
 * nobody logged in.
 */
package com.zenredor.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.login.SSOLoginSAMLFragmentDialog;
import com.zenredor.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelSSOSAMLActivityTest {

    private Activity login;
    private WebView identityProvider;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /** The SAML login screen of a white-label build with SAML SSO, its identity provider's page loaded. */
    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        StubServer.shared().config("sso_settings", "sso", "1");
        login = AppRun.startWhiteLabel();
        identityProvider = dialog().getView().findViewById(R.id.fragment_login_wv);
        // The web view gets its URL only after the dialog opens, so until keeps the app running
        // until a URL has been loaded.
        AppRun.until(() -> shadowOf(identityProvider).getLastLoadedUrl() != null);
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    private DialogFragment dialog() {
        // Looks the dialog up by its tag. It returns null once the dialog has been removed, which
        // the failure tests wait for.
        return (DialogFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(SSOLoginSAMLFragmentDialog.TAG);
    }

    /** The user fills in the identity provider's page; the web view follows its redirect. */
    private void signIn(String fields) throws Exception {
        // submitForm posts the fields to the loaded page's URL and returns the URL the server
        // redirects to. Passing that URL to shouldOverrideUrlLoading lets the app's client handle
        // the navigation as it would in a real web view.
        String redirect = AppRun.submitForm(shadowOf(identityProvider).getLastLoadedUrl(), fields);
        shadowOf(identityProvider).getWebViewClient().shouldOverrideUrlLoading(identityProvider, redirect);
    }

    @Test
    public void theIdentityProvidersLoginLogsInAndTheMainScreenOpens() throws Exception {
        assertTrue(login instanceof WhiteLabelSSOSAMLActivity);

        signIn("email=ben%40example.com&password=ben-secret&action=login");

        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(login).getComponent().getClassName());
        assertEquals("Ben Okafor", App.data.getUser().getName());
        // After a successful login, the server's sso_assertions table holds no rows.
        assertEquals(0, StubServer.shared().appTable("sso_assertions").size());
    }

    @Test
    public void accessDeniedClosesThePageAndLogsNobodyIn() throws Exception {
        signIn("email=ben%40example.com&password=not-bens&action=login");

        AppRun.until(() -> dialog() == null);
        assertFalse(login.isFinishing());
        assertNull(App.data.getUser());
    }

    @Test
    public void anAssertionTheServerDoesNotKnowClosesThePageAndLogsNobodyIn() throws Exception {
        // Goes straight to the callback URL with an assertion id the server has no record of,
        // without the provider's page.
        shadowOf(identityProvider).getWebViewClient().shouldOverrideUrlLoading(identityProvider,
                Properties.getInstance().SSO_CALLBACK_URL + "?thing_id=assertion-unknown");

        AppRun.until(() -> dialog() == null);
        assertFalse(login.isFinishing());
        assertNull(App.data.getUser());
    }
}
