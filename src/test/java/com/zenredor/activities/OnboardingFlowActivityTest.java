/*
 * Drives OnboardingFlowActivity, a step-by-step flow of profile fields followed by a data-consent
 * step, each step a fragment in fragment_container. Tests reach it from the profile screen, from a
 * direct intent, and after a first login; one test runs with the stub server stopped. The helpers
 * look views up inside the current step fragment rather than the activity. The stored and consent
 * helpers scan the stub server's user_metadata and consents tables to show what was saved. The
 * progress bar is checked at each step.
 */
package com.zenredor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.GdprConsentFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.profile.ProfileFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The server is reset before every test, so the seeded stored values and consents are what each
 * flow starts from.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowActivityTest {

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

    @Test
    public void theProfileDetailsArePickedTypedAndSavedStepByStep() throws Exception {
        // The token-anna user is user id 1, as the stored and consent lookups in the first three
        // tests show.
        MainFragmentActivity main = AppRun.startSignedIn("token-anna");
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> main.findViewById(R.id.your_profile_info_ll) != null);
        AppRun.tap(main.findViewById(R.id.your_profile_info_ll));
        // The metadata container turns visible only after the profile has loaded, so the test
        // waits for both the fragment and that visibility.
        AppRun.until(() -> main.getFragmentOnTop() instanceof ProfileFragment
                && main.findViewById(R.id.profile_metadata_container).getVisibility() == View.VISIBLE);
        AppRun.tap(main.findViewById(R.id.profile_metadata_button_container));
        // Tapping the metadata button starts the onboarding activity from the main screen; it is
        // opened from that intent.
        OnboardingFlowActivity onboarding = AppRun.open(AppRun.nextStarted(main));

        // Industry: a multiple-choice field; the stored value is selected, the others offered
        AppRun.until(() -> step(onboarding) != null && texts(onboarding, R.id.available_values_container).size() == 2);
        assertEquals("Industry (choose any)", text(onboarding, R.id.metadata_title));
        assertEquals(Arrays.asList("Retail"), texts(onboarding, R.id.selected_values_container));
        assertEquals(Arrays.asList("Lighting", "Logistics"), texts(onboarding, R.id.available_values_container));
        ProgressBar progress = onboarding.findViewById(R.id.progress);
        // The first field step puts the progress bar at 1.
        assertEquals(1, progress.getProgress());
        // Tapping an offered value moves it to the selected list, and tapping a selected one
        // removes it, so Retail is swapped for Lighting.
        tap(onboarding, R.id.available_values_container, "Lighting");
        tap(onboarding, R.id.selected_values_container, "Retail");
        assertEquals(Arrays.asList("Lighting"), texts(onboarding, R.id.selected_values_container));
        AppRun.tap(view(onboarding, R.id.next_button));

        // Topics: free-form, typed and added
        AppRun.until(() -> text(onboarding, R.id.metadata_title).startsWith("Topics"));
        assertEquals("Topics (type your own)", text(onboarding, R.id.metadata_title));
        // Each Next advances the progress by one: Industry at 1, Topics at 2.
        assertEquals(2, progress.getProgress());
        // the step's stored values loaded, which would replace a value typed before
        AppRun.settle();
        ((EditText) view(onboarding, R.id.freeform_edit)).setText("  Lamps ");
        // Adding trims the typed text, so "  Lamps " is stored as "Lamps".
        AppRun.tap(view(onboarding, R.id.add_button));
        assertEquals(Arrays.asList("Lamps"), texts(onboarding, R.id.selected_values_container));
        AppRun.tap(view(onboarding, R.id.next_button));

        // the last field saved, the screen closes: no consent step from the profile
        AppRun.until(onboarding::isFinishing);
        // Field 11 holds Industry and field 12 holds Topics; values come back as JSON array text.
        assertEquals("[\"Lighting\"]", stored(1, 11));
        assertEquals("[\"Lamps\"]", stored(1, 12));
    }

    @Test
    public void theFullFlowBlocksBackDeletesAnEmptiedFieldAndEndsWithTheConsentThatTheServerStores() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-anna");
        // Opened without ARGS_SHOW_METADATA_ONLY, so the full flow runs with the consent step at
        // the end.
        OnboardingFlowActivity onboarding = AppRun.open(new Intent(main, OnboardingFlowActivity.class));
        // The only stored Industry value, Retail, must be selected before the test acts.
        AppRun.until(() -> step(onboarding) != null && texts(onboarding, R.id.selected_values_container).size() == 1);
        ProgressBar progress = onboarding.findViewById(R.id.progress);
        // Industry and Topics (Ticket can't be edited, Hobbies is not active), then the consent
        assertEquals(4, progress.getMax());
        // Back is blocked on this step: the activity does not finish.
        onboarding.onBackPressed();
        assertFalse(onboarding.isFinishing());

        // Removing the only selected value and pressing Next empties the field, and the server row
        // for field 11 is deleted, so stored returns null.
        tap(onboarding, R.id.selected_values_container, "Retail");
        AppRun.tap(view(onboarding, R.id.next_button));
        AppRun.until(() -> text(onboarding, R.id.metadata_title).startsWith("Topics"));
        assertNull(stored(1, 11));

        // Skipping Topics saves nothing for field 12, as the final null check shows.
        AppRun.tap(onboarding.findViewById(R.id.button_skip));
        AppRun.until(() -> step(onboarding) instanceof GdprConsentFragment && step(onboarding).getView() != null);
        // The consent step sits at 3 of a maximum of 4, and the skip button is hidden there.
        assertEquals(3, progress.getProgress());
        assertEquals("Data consent", ((TextView) onboarding.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, onboarding.findViewById(R.id.button_skip).getVisibility());
        // Declining still finishes the flow; consent stores the JSON boolean, which reads back as
        // "false".
        AppRun.tap(view(onboarding, R.id.consent_decline_button));
        AppRun.until(onboarding::isFinishing);
        assertEquals("false", consent(1));
        assertNull(stored(1, 12));
    }

    @Test
    public void withTheServerDownOnlyTheConsentIsAskedAndAFailedAnswerCanBeGivenAgain() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-anna");
        // Declared outside the try so the checks made after the restart can use it; it is assigned
        // once, so the lambdas can capture it.
        OnboardingFlowActivity onboarding;
        // The server is stopped before the flow opens and restarted in finally, so later tests get
        // a running server even if a wait or assertion fails.
        StubServer.shared().stop();
        try {
            onboarding = AppRun.open(new Intent(main, OnboardingFlowActivity.class));
            // no fields loaded or cached: the consent step alone
            AppRun.until(() -> step(onboarding) instanceof GdprConsentFragment && step(onboarding).getView() != null);
            // With the server down the answer fails: the accept button is enabled again and the
            // activity stays open.
            AppRun.tap(view(onboarding, R.id.consent_accept_button));
            AppRun.until(() -> view(onboarding, R.id.consent_accept_button).isEnabled());
        } finally {
            StubServer.shared().restart();
        }
        assertFalse(onboarding.isFinishing());
        // After the restart the same answer goes through and the flow closes.
        AppRun.tap(view(onboarding, R.id.consent_accept_button));
        AppRun.until(onboarding::isFinishing);
        assertEquals("true", consent(1));
    }

    @Test
    public void aUserWithoutAnAnswerIsTakenThroughTheFullFlowAfterLoggingInAndOnceAnsweredGoesStraightToTheMenu() throws Exception {
        // Cleo, a first-time user, is registered for the seeded event
        JsonObject member = new JsonObject();
        // Links user 101 to container 1 in the memberships table before the app starts, so Cleo
        // belongs to the seeded event.
        member.addProperty("user_id", 101);
        member.addProperty("container_id", 1);
        StubServer.shared().appTable("memberships").add(member);
        // No login_version is set in this test, so the first screen is the one with the email,
        // password and btn_login fields.
        Activity login = AppRun.start();
        ((TextView) login.findViewById(R.id.email)).setText("cleo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("BADGE-2001");
        AppRun.tap(login.findViewById(R.id.btn_login));
        MainFragmentActivity main = AppRun.open(AppRun.nextStarted(login));

        // The main screen starts onboarding on its own, because this user has no stored consent.
        OnboardingFlowActivity onboarding = AppRun.open(AppRun.nextStarted(main));
        // The extra is absent, so the full flow runs, consent included.
        assertFalse(onboarding.getIntent().hasExtra(OnboardingFlowActivity.ARGS_SHOW_METADATA_ONLY));
        AppRun.until(() -> step(onboarding) != null && step(onboarding).getView() != null);
        assertEquals("Industry (choose any)", text(onboarding, R.id.metadata_title));
        // Two skips pass the Industry and Topics steps.
        AppRun.tap(onboarding.findViewById(R.id.button_skip));
        AppRun.tap(onboarding.findViewById(R.id.button_skip));
        AppRun.until(() -> step(onboarding) instanceof GdprConsentFragment && step(onboarding).getView() != null);
        AppRun.tap(view(onboarding, R.id.consent_accept_button));
        AppRun.until(onboarding::isFinishing);
        assertEquals("true", consent(101));

        // Once consent is stored, opening the main screen again starts no further activity and
        // shows the menu.
        MainFragmentActivity again = AppRun.open(new Intent(App.getInstance(), MainFragmentActivity.class));
        AppRun.settle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.getFragmentOnTop() instanceof MenuFragment);
    }

    /**
     * Returns the fragment now in fragment_container, or null before the first step is attached;
     * the waits check for that null.
     */
    static Fragment step(OnboardingFlowActivity onboarding) {
        return onboarding.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Looks only inside the current step's view; getView() is null until the step's view is
     * created, hence the getView() != null checks in the waits.
     */
    static View view(OnboardingFlowActivity onboarding, int id) {
        return step(onboarding).getView().findViewById(id);
    }

    static String text(OnboardingFlowActivity onboarding, int id) {
        return ((TextView) step(onboarding).getView().findViewById(id)).getText().toString();
    }

    static List<String> texts(OnboardingFlowActivity onboarding, int id) {
        return AppRun.texts(step(onboarding).getView().findViewById(id));
    }

    /**
     * Taps the first child whose text equals text exactly; every child must be a TextView, and a
     * missing value fails with an AssertionError naming it.
     */
    static void tap(OnboardingFlowActivity onboarding, int container, String text) {
        ViewGroup values = step(onboarding).getView().findViewById(container);
        for (int i = 0; i < values.getChildCount(); i++) {
            if (((TextView) values.getChildAt(i)).getText().toString().equals(text)) {
                AppRun.tap(values.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The values that the server stores for the user's field, or null. */
    static String stored(int userId, int metadataId) throws Exception {
        // The first row whose user_id and metadata_id both match wins; its values element is
        // turned into JSON text, for example ["Lamps"].
        for (JsonElement row : StubServer.shared().appTable("user_metadata")) {
            if (row.getAsJsonObject().get("user_id").getAsInt() == userId && row.getAsJsonObject().get("metadata_id").getAsInt() == metadataId) {
                return row.getAsJsonObject().get("values").toString();
            }
        }
        return null;
    }

    /**
     * Returns the consent element of the user's first row as JSON text, so a boolean true reads
     * "true", or null if the user has no row.
     */
    static String consent(int userId) throws Exception {
        for (JsonElement row : StubServer.shared().appTable("consents")) {
            if (row.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return row.getAsJsonObject().get("consent").toString();
            }
        }
        return null;
    }
}
