/*
 * Robolectric tests of a session's details screen, run against the shared stub server. setUp only
 * resets the server, so a test can change the seeded data before it signs in. openDetails walks
 * from the Schedule tab through the program to the named session and returns the details view once
 * the speakers panel shows. The tests then use its add, remove, location, speaker and website
 * controls, and check the server's attendance, the next started activity or the fragment on top.
 * One test switches the default time zone and restores it in a finally block.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.retrofit.RetrofitApi;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A session's details, opened from the event program of the seeded event (stubs/server seed-app-program.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SessionDetailsFragmentTest {

    /**
     * Assigned by openDetails or by a test itself, because setUp starts no activity.
     */
    private MainFragmentActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // The reset happens without a sign-in, so the time-zone test can edit event data first and
        // have it read when openDetails signs in.
        StubServer.shared().reset();
    }

    /**
     * Signs in and closes the overlay, then opens the program and taps the named session.
     */
    private View openDetails(String session) throws Exception {
        screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_schedule_tab));
        AppRun.tap(screen.findViewById(R.id.overlay_button));
        AppRun.tap(screen.findViewById(R.id.event_program_button));
        RecyclerView program = screen.findViewById(R.id.sessions_recycler);
        AppRun.until(() -> AppRun.texts(program).contains(session));
        AppRun.tap(AppRun.row(program, session));
        // The wait on the details fragment must end before its view is taken.
        AppRun.until(() -> screen.getFragmentOnTop() instanceof SessionDetailsFragment);
        View details = screen.getFragmentOnTop().getView();
        // The speakers panel becoming visible marks the session's details as arrived, so callers
        // can read texts at once.
        AppRun.until(() -> details.findViewById(R.id.speakers_panel).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * Reads the session's attending flag from the server with a synchronous call.
     */
    private static boolean attends(String sessionId) throws Exception {
        return RetrofitApi.getInstance().getApiInterface().getSessionDetails(sessionId).execute().body().data.isAttending();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void aSessionShowsItsDetailsIsRemovedFromTheScheduleAndAddedAgainAndItsPlaceOpensTheFloorPlan() throws Exception {
        View details = openDetails("Opening keynote");

        // Expected texts are the title, formatted date, time range and places, an attendee count
        // capped at 99+, the website, description, topic and speakers. Remove from schedule shows
        // because the session is attended.
        assertTrue(AppRun.texts(details).containsAll(Arrays.asList("Opening keynote", "Tuesday January, 01st", "09:00 - 10:00",
                "Meeting room", "Main stage", "99+", "https://zenredor.example/keynote", "The year ahead in lighting and retail.",
                "Topic", "Lighting", "Ben Okafor", "Sales at Lumen Lights", "Clara Dunn", "Lighting designer", "Remove from schedule")));

        // Remove and then add swap which of the two buttons is visible. Each step waits for the
        // swap and then checks session 1411 on the server.
        AppRun.tap(details.findViewById(R.id.remove_from_schedule_button));
        AppRun.until(() -> details.findViewById(R.id.add_to_schedule_button).getVisibility() == View.VISIBLE);
        assertFalse(attends("1411"));
        AppRun.tap(details.findViewById(R.id.add_to_schedule_button));
        AppRun.until(() -> details.findViewById(R.id.remove_from_schedule_button).getVisibility() == View.VISIBLE);
        assertTrue(attends("1411"));

        // The arrow marks a place that is on the floor plan.
        assertEquals(View.VISIBLE, details.findViewById(R.id.location_icon_arrow).getVisibility());
        // Tapping the location starts the floor plan activity, with the place id in
        // ARGS_FLOORPLAN_PLACE_ID.
        AppRun.tap(details.findViewById(R.id.location_container));
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("p-room", map.getStringExtra("ARGS_FLOORPLAN_PLACE_ID"));
    }

    @Test
    public void aSpeakerOpensTheirProfileAndTheWebsiteItsPage() throws Exception {
        View details = openDetails("Opening keynote");

        // A speaker's row opens their profile popup on top; back must return to this details
        // fragment.
        AppRun.tap(AppRun.row(details.findViewById(R.id.speakers_container), "Clara Dunn"));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ThingPopupFragment && AppRun.texts(screen.getFragmentOnTop().getView()).contains("Clara Dunn"));
        screen.onBackPressed();
        AppRun.until(() -> screen.getFragmentOnTop() instanceof SessionDetailsFragment);

        // The website row opens the web view fragment, with the session's address in its url
        // argument.
        AppRun.tap(details.findViewById(R.id.website_container));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof TileButtonWebviewFragment);
        assertEquals("https://zenredor.example/keynote", screen.getFragmentOnTop().getArguments().getString("url"));
    }

    @Test
    public void aFullSessionWithNoPlaceOnTheFloorPlanIsNotAddedAndOpensNoMap() throws Exception {
        View details = openDetails("Retail trends panel");
        // The places-left counter reads 0 for this full session.
        assertEquals("0", ((android.widget.TextView) details.findViewById(R.id.places_left_icon_text)).getText().toString());

        // The add is refused with a toast. The add button stays, and the server keeps session 1412
        // unattended.
        AppRun.tap(details.findViewById(R.id.add_to_schedule_button));
        AppRun.until(() -> "This session is full.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.add_to_schedule_button).getVisibility());
        assertFalse(attends("1412"));

        // No arrow means the place is not on the floor plan. Tapping the location starts nothing,
        // so the next started activity is null.
        assertEquals(View.GONE, details.findViewById(R.id.location_icon_arrow).getVisibility());
        AppRun.tap(details.findViewById(R.id.location_container));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSessionOfMyScheduleOpensItsDetails() throws Exception {
        // This test bypasses openDetails and reaches the same details through a row of my schedule
        // instead of the program.
        screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_schedule_tab));
        AppRun.tap(screen.findViewById(R.id.overlay_button));
        RecyclerView mySchedule = screen.findViewById(R.id.meeting_list_rv);
        AppRun.until(() -> AppRun.texts(mySchedule).contains("Opening keynote"));
        AppRun.tap(AppRun.row(mySchedule, "Opening keynote"));

        AppRun.until(() -> screen.getFragmentOnTop() instanceof SessionDetailsFragment
                && AppRun.texts(screen.getFragmentOnTop().getView()).containsAll(Arrays.asList("Opening keynote", "Remove from schedule", "Clara Dunn")));
    }

    @Test
    public void anEventThatShowsLocalTimesShowsTheSessionInBothZones() throws Exception {
        // Saves the device zone and switches to UTC. The finally block restores it so that later
        // tests run in the usual zone.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Sets allowed_virtual_meeting on every event in the containers table before sign-in,
            // so the app loads the changed events.
            for (JsonElement event : StubServer.shared().appTable("containers")) {
                event.getAsJsonObject().addProperty("allowed_virtual_meeting", true);
            }
            View details = openDetails("Opening keynote");

            // In UTC the session reads 08:00 - 09:00 with the zone name, next to its 09:00 - 10:00
            // event time, one hour later.
            assertTrue(AppRun.texts(details).containsAll(Arrays.asList("Tuesday January, 01st", "08:00 - 09:00", "UTC",
                    "09:00 - 10:00 (event time)")));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
