/*
 * Tests the white-label e-mail and password login that startWhiteLabel opens when the config turns
 * SSO on with the proprietary protocol. The tests run against the StubServer. They cover a good
 * login, the input rule and the error text for a wrong password, the two links in the description
 * text, and the forgot link. That link leads to badge recovery and depends on a reminder page
 * being set in the config.
 */
package com.zenredor.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BadgeRetrievalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelSSOLoginPassActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        StubServer.shared().config("sso_settings", "sso", "1");
        // These two settings together select this screen; the SAML test sets only sso and gets the
        // SAML screen instead.
        StubServer.shared().config("sso_settings", "sso_protocol", "proprietary");
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    private static void type(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void theUsersEmailAndPasswordLogInAndTheMainScreenOpens() throws Exception {
        Activity login = AppRun.startWhiteLabel();
        assertTrue(login instanceof WhiteLabelSSOLoginPassActivity);

        type(login, "ben@example.com", "ben-secret");
        AppRun.tap(login.findViewById(R.id.btn_login));

        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(login).getComponent().getClassName());
        assertEquals("Ben Okafor", App.data.getUser().getName());
        // The token the server issued for this account is kept under ACCESS_TOKEN in shared
        // preferences.
        assertEquals("token-ben", App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null));
    }

    @Test
    public void aValidEmailIsRequiredAndAWrongPasswordShowsTheError() throws Exception {
        Activity login = AppRun.startWhiteLabel();
        TextView error = login.findViewById(R.id.error_tv);

        type(login, "ben", "ben-secret");
        // An address without the @ and a domain keeps the login button disabled, even with a
        // password typed.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        type(login, "ben@example.com", "not-bens");
        AppRun.tap(login.findViewById(R.id.btn_login));

        // The error appears only after the server's answer arrives, so the test waits for the view
        // to become visible before reading its text.
        AppRun.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Login failed. Please try again.", error.getText().toString());
        assertNull(App.data.getUser());
    }

    @Test
    public void theDescriptionsTwoLinksOpenInTheBrowser() throws Exception {
        // The server's text for this key holds two anchors and an [app_name] placeholder. The
        // screen must drop the tags, keep the link text and put the app's name in place of the
        // placeholder.
        StubServer.shared().text("en-us", "config_login_badge_description", "Read the <a class=\"event-link\" href=\"https://example.com/terms\">terms</a>"
                + " and the <a class=\"event-link\" href=\"https://example.com/privacy\">privacy policy</a> of [app_name].");
        Activity login = AppRun.startWhiteLabel();
        TextView description = login.findViewById(R.id.description);
        Spanned text = (Spanned) description.getText();
        assertEquals("Read the terms and the privacy policy of Zenredor.", text.toString());

        // The spans come back in text order here, so index 1 is the second anchor. Clicking it
        // must start an ACTION_VIEW intent for that anchor's own href, which shows that each span
        // keeps its own URL.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("privacy policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(description);
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/privacy", browser.getDataString());
        assertEquals("terms", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }

    @Test
    public void theForgotLinkOpensTheBadgeRecoveryAndIsHiddenWithoutAReminderPage() throws Exception {
        Activity login = AppRun.startWhiteLabel();
        AppRun.tap(login.findViewById(R.id.badge_retrieve_button));
        assertEquals(BadgeRetrievalActivity.class.getName(), AppRun.nextStarted(login).getComponent().getClassName());

        // Closing the activities first means the next start reads the emptied password_remind_url
        // and hides the link.
        AppRun.closeAll();
        StubServer.shared().config("sso_settings", "password_remind_url", "");
        assertEquals(View.GONE, AppRun.startWhiteLabel().findViewById(R.id.badge_retrieve_button).getVisibility());
    }
}
