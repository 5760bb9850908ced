/*
 * Tests of the badge retrieval screen reached from the white-label login's link. A known email
 * makes the server record a mail with the badge id, and the sent screen opens. An unknown email
 * shows the server's error and records no mail. setUp resets the server and opens the screen fresh
 * for each test, keeping it in a field that send() fills and submits.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenredor.AppRun;
import com.zenredor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BadgeRetrievalActivityTest {

    /**
     * The retrieval screen opened in setUp; send and the tests act on it.
     */
    private Activity retrieval;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /** The white-label login screen's "forgot your badge id" link: the retrieval screen. */
    @Before
    public void setUp() throws Exception {
        // Reset first, so the mails table is empty when each test starts.
        StubServer.shared().reset();
        Activity login = AppRun.startWhiteLabel();
        AppRun.tap(login.findViewById(R.id.badge_retrieve_button));
        retrieval = AppRun.open(AppRun.nextStarted(login));
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * Types the email into the form and taps the button that asks the server to mail the badge id.
     */
    private void send(String email) {
        ((TextView) retrieval.findViewById(R.id.email_et)).setText(email);
        AppRun.tap(retrieval.findViewById(R.id.receive_badge_btn));
    }

    @Test
    public void theBadgeIdIsMailedAndTheSentScreenOpens() throws Exception {
        assertTrue(retrieval instanceof BadgeRetrievalActivity);
        send("anna@example.com");

        Activity sent = AppRun.open(AppRun.nextStarted(retrieval));
        assertTrue(sent instanceof BadgeSentActivity);
        assertEquals("Check your email", ((TextView) sent.findViewById(R.id.title_tv)).getText().toString());
        // The first row of the server's mails table is the mail this request produced, since the
        // table starts empty after the reset.
        JsonObject mail = StubServer.shared().appTable("mails").get(0).getAsJsonObject();
        assertEquals("anna@example.com", mail.get("to").getAsString());
        // BADGE-1001 is the badge id the server holds for this email, and it is sent as the mail's
        // text.
        assertEquals("BADGE-1001", mail.get("text").getAsString());
    }

    @Test
    public void anUnknownEmailShowsTheError() throws Exception {
        send("nobody@example.com");

        TextView error = retrieval.findViewById(R.id.error_tv);
        // The error appears only once the server has answered, so the test waits for it to become
        // visible.
        AppRun.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Not Found", error.getText().toString());
        // No row in mails: nothing was sent for an unknown address.
        assertEquals(0, StubServer.shared().appTable("mails").size());
    }
}
