/*
 * Robolectric tests of the Schedule tab, run against a shared stub server that is reset before
 * each test. setUp signs in, waits until the event program has loaded, opens the tab, checks and
 * closes the first-visit overlay, and keeps the my-schedule list. Helpers open the program list,
 * read a sticky header, and ask the session-details endpoint whether the user attends a session.
 * Each change made on screen is therefore checked against what the server stored, not only against
 * what the lists show. Every wait goes through AppRun.until, and each test ends with
 * AppRun.closeAll.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.dialog.ExternalMeetingDialog;
import com.zenredor.util.retrofit.RetrofitApi;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Schedule tab: my schedule and the event program of the seeded event (stubs/server seed-app-program.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ScheduleFragmentTest {

    /**
     * Started anew in every setUp, so no test sees an activity left over from an earlier one.
     */
    private MainFragmentActivity screen;
    /**
     * Looked up only after the tab tap. The same reference is read again after a test switches
     * from the program back to my schedule.
     */
    private RecyclerView mySchedule;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void openTheScheduleTab() throws Exception {
        // The reset comes first so that sessions added or removed by an earlier test do not leak
        // in; setUp itself relies on the seeded keynote already being in my schedule.
        StubServer.shared().reset();
        // Every test here acts as the same seeded signed-in user.
        screen = AppRun.startSignedIn("token-anna");
        // as the main screen's load of the program ends
        AppRun.until(() -> !App.data.isEventProgramEmpty());
        // Tapping the tab before the program is in would make the later waits on seeded rows
        // depend on load order.
        AppRun.tap(screen.findViewById(R.id.menu_schedule_tab));
        mySchedule = screen.findViewById(R.id.meeting_list_rv);
        // The wait on a seeded row proves the my-schedule list is filled before the overlay is
        // checked and closed.
        AppRun.until(() -> AppRun.texts(mySchedule).contains("Opening keynote"));
        // the first visit's overlay, which covers the tab until the user closes it
        assertTrue(AppRun.texts(screen.findViewById(R.id.menu_schedule_overlay_fl))
                .contains("Your meetings and the sessions you add appear in your schedule."));
        // The first test then asserts the overlay is gone and that the app no longer reports a
        // first visit.
        AppRun.tap(screen.findViewById(R.id.overlay_button));
    }

    /**
     * Switches the tab's content to the event program and returns its list once a seeded session
     * shows. It assumes setUp has already closed the overlay that would cover the button.
     */
    private RecyclerView openTheProgram() throws Exception {
        AppRun.tap(screen.findViewById(R.id.event_program_button));
        RecyclerView program = screen.findViewById(R.id.sessions_recycler);
        AppRun.until(() -> AppRun.texts(program).contains("Opening keynote"));
        return program;
    }

    /**
     * Returns the text of the sticky header that belongs to an adapter position.
     */
    private static String header(RecyclerView list, int position) {
        // The header comes from the list's first item decoration, which must be a
        // StickyRecyclerHeadersDecoration or the cast fails.
        View header = ((StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0)).getHeaderView(list, position);
        return ((TextView) header.findViewById(R.id.item_header_text_tv)).getText().toString();
    }

    /**
     * Returns the server's attendance flag for a session id.
     */
    private static boolean attends(String sessionId) throws Exception {
        // execute() makes the request synchronously on the test thread, and the flag comes from
        // the response body's data, so the answer reflects the server's state at that moment.
        return RetrofitApi.getInstance().getApiInterface().getSessionDetails(sessionId).execute().body().data.isAttending();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        AppRun.closeAll();
    }

    @Test
    public void myScheduleAndTheProgramShowAndASessionAddedFromTheProgramIsStored() throws Exception {
        // setUp closed the overlay, so it must now be hidden and the first-visit flag cleared.
        assertEquals(View.GONE, screen.findViewById(R.id.menu_schedule_overlay_fl).getVisibility());
        assertFalse(App.data.isFirstTimeOnMeetings());

        // Seeded my-schedule contents: a meeting row with its Accept action, and a recommended
        // session with its Recommendations label and add button.
        assertTrue(AppRun.texts(mySchedule).containsAll(Arrays.asList("Meeting with Ben Okafor", "Accept",
                "Buyers' breakfast", "Recommendations", "Add to schedule")));
        // Position 0 is the first row, whose sticky header must read Upcoming.
        assertEquals("Upcoming", header(mySchedule, 0));

        RecyclerView program = openTheProgram();
        // The day strip holds one cell per event day, with the day number and the weekday
        // separated by a newline.
        assertEquals(Arrays.asList("1\nTue", "2\nWed"), AppRun.texts(screen.findViewById(R.id.calendar_recycler)));
        // Each program row holds the start and end times joined by a newline, its places, and its
        // speakers line.
        assertTrue(AppRun.texts(AppRun.row(program, "Opening keynote")).containsAll(Arrays.asList("09:00\n10:00",
                "Main stage", "Meeting room", "Ben Okafor and Clara Dunn (Dunn Studio)")));

        // On a session that is not yet scheduled, the row's calendar icon adds it.
        AppRun.tap(AppRun.row(program, "Lighting workshop").findViewById(R.id.calendar_icon_container));
        AppRun.tap(screen.findViewById(R.id.my_schedule_button));
        // Switching back to my schedule must show the added session; the server must then report
        // session 1413 as attended.
        AppRun.until(() -> AppRun.texts(mySchedule).contains("Lighting workshop"));
        assertTrue(attends("1413"));
    }

    @Test
    public void aFullSessionIsNotAddedAndTheMaxAttendeesMessageShows() throws Exception {
        RecyclerView program = openTheProgram();
        // The row of a full session: its calendar icon is tapped in the same way as for an open
        // one.
        AppRun.tap(AppRun.row(program, "Retail trends panel").findViewById(R.id.calendar_icon_container));

        // The add is refused with this toast text, and the server still reports session 1412 as
        // not attended.
        AppRun.until(() -> "This session is full.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(attends("1412"));
    }

    @Test
    public void removingASessionAndAddingOrSkippingARecommendationAreStored() throws Exception {
        // Skip takes the recommendation out of the list at once, which is why no wait follows
        // before the check.
        AppRun.tap(AppRun.row(mySchedule, "Buyers' breakfast").findViewById(R.id.recommended_skip_button));
        assertFalse(AppRun.texts(mySchedule).contains("Buyers' breakfast"));
        // Adding a recommendation keeps its row but no longer shows the add label.
        AppRun.tap(AppRun.row(mySchedule, "Design awards").findViewById(R.id.recommended_add_to_schedule_button));
        assertFalse(AppRun.texts(AppRun.row(mySchedule, "Design awards")).contains("Add to schedule"));

        RecyclerView program = openTheProgram();
        // The keynote is already in my schedule from the seed, so the same calendar icon removes
        // it.
        AppRun.tap(AppRun.row(program, "Opening keynote").findViewById(R.id.calendar_icon_container));
        AppRun.tap(screen.findViewById(R.id.my_schedule_button));
        // The wait ends once the removed session is gone from my schedule.
        AppRun.until(() -> !AppRun.texts(mySchedule).contains("Opening keynote"));
        // Both the removal and the added recommendation must hold on the server, and the earlier
        // skip and add must still show after the switch back.
        assertFalse(attends("1411"));
        assertTrue(attends("1415"));
        assertTrue(AppRun.texts(mySchedule).contains("Design awards"));
        assertFalse(AppRun.texts(mySchedule).contains("Buyers' breakfast"));
    }

    @Test
    public void theProgramIsBrowsedByDaySearchedAndFilteredOnTheDeviceAndAFoundSessionOpens() throws Exception {
        RecyclerView program = openTheProgram();
        // Picks the second day. idle runs the main-looper work that the tap posted, so the list is
        // rebuilt before its texts are read.
        AppRun.tap(AppRun.row(screen.findViewById(R.id.calendar_recycler), "2\nWed"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only that day's two sessions remain. Each starts with its start and end time cell,
        // followed by its title, labels, places and speakers.
        assertEquals(Arrays.asList("08:00\n09:00", "Buyers' breakfast", "Networking", "Cafe", "Recommendations",
                "16:00\n17:00", "Design awards", "Main stage", "Hall A", "Clara Dunn (Dunn Studio)", "Recommendations"), AppRun.texts(program));

        // Typing "works" into the search field matches the workshop's title. Results show a day
        // and month cell and a dash-joined time range, unlike the day view.
        AppRun.tap(screen.findViewById(R.id.schedule_button_search_container));
        ((TextView) screen.findViewById(R.id.schedule_search_edit)).setText("works");
        AppRun.until(() -> AppRun.texts(program).contains("Lighting workshop"));
        assertEquals(Arrays.asList("1\nJan", "15:00 - 16:00", "Lighting workshop", "Main stage", "Hall A", "Ben Okafor"), AppRun.texts(program));
        // Cancelling the search brings the day view back, which is checked by a second-day session
        // reappearing.
        AppRun.tap(screen.findViewById(R.id.schedule_search_cancel_button));
        assertTrue(AppRun.texts(program).contains("Design awards"));

        AppRun.tap(screen.findViewById(R.id.schedule_button_filters_container));
        // The filter screen is the fragment on top, and it lists format and topic values.
        View filters = screen.getFragmentOnTop().getView();
        assertTrue(AppRun.texts(filters).containsAll(Arrays.asList("Format", "Networking", "Workshop", "Topic", "Lighting", "Retail")));
        // One format is picked and applied. Only the matching session stays, and the count badge
        // reads 1.
        AppRun.tap(AppRun.row(filters.findViewById(R.id.filter_container), "Networking"));
        AppRun.tap(filters.findViewById(R.id.filter_done_tv));
        AppRun.until(() -> !AppRun.texts(program).contains("Design awards"));
        assertEquals(Arrays.asList("2\nJan", "08:00 - 09:00", "Buyers' breakfast", "Networking", "Cafe"), AppRun.texts(program));
        assertEquals("1", ((TextView) screen.findViewById(R.id.filter_value_count)).getText().toString());
        // A filtered row opens the session's details, which must show its description; back must
        // take them off the top.
        AppRun.tap(AppRun.row(program, "Buyers' breakfast"));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof SessionDetailsFragment
                && AppRun.texts(screen.getFragmentOnTop().getView()).contains("Meet the buyers over coffee."));
        screen.onBackPressed();
        AppRun.until(() -> !(screen.getFragmentOnTop() instanceof SessionDetailsFragment));

        // Clearing the filters restores the full list and hides the count badge.
        AppRun.tap(screen.findViewById(R.id.schedule_button_clear_filters));
        assertTrue(AppRun.texts(program).contains("Design awards"));
        assertEquals(View.GONE, screen.findViewById(R.id.filter_value_count).getVisibility());
    }

    @Test
    public void theEventProgramEntryOfMoreOpensTheProgram() throws Exception {
        // The More tab's program entry is waited for until it is visible before it is tapped.
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.item_more_event_program_container).getVisibility() == View.VISIBLE);
        AppRun.tap(screen.findViewById(R.id.item_more_event_program_container));

        // The entry switches to the Schedule tab, which must be selected, and shows the program
        // list.
        assertTrue(screen.findViewById(R.id.menu_schedule_tab).isSelected());
        AppRun.until(() -> AppRun.texts(screen.findViewById(R.id.sessions_recycler)).contains("Opening keynote"));
    }

    @Test
    public void anExternalMeetingOpensItsInformation() throws Exception {
        // The Phone row is an external meeting. Tapping it opens a dialog, not a fragment.
        AppRun.tap(AppRun.row(mySchedule, "Phone"));

        // The dialog the tap showed must be an ExternalMeetingDialog, and its decor view must hold
        // the meeting's title and contact address.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExternalMeetingDialog);
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Supplier call", "orders@lumenlights.example")));
    }

    @Test
    public void aProgramThatTheEventDroppedLeavesMyScheduleAloneOnRefresh() throws Exception {
        // With the program open, the server's sessions table is emptied so that the next refresh
        // returns no sessions.
        openTheProgram();
        StubServer.shared().appTable("sessions").asList().clear();
        // the pull of the program's SwipeRefreshLayout
        ((EventProgramFragment) ScheduleFragment.getInstance().getChildFragmentManager().findFragmentByTag("EventProgramFragment")).onRefresh();

        // An empty program hides the program button, while my schedule keeps its meeting.
        AppRun.until(() -> screen.findViewById(R.id.event_program_button).getVisibility() == View.GONE);
        assertTrue(AppRun.texts(mySchedule).contains("Meeting with Ben Okafor"));
    }
}
