/*
 * Checks the rating buttons for ended meetings and sessions, with Ben signed in. Before each test,
 * session 1412 in the server's seeded sessions table is given new times. Ben then opens the
 * schedule tab, closes its first-visit overlay and waits for the meeting with Eva Lund to show.
 * Tests tap good or bad on a schedule row, on the meeting screen or on the session details screen.
 * They then poll the server through meetingRating or sessionRating until it stores 2 for good or 1
 * for bad.
 */
package com.zenredor.menu.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.dialog.MeetingRatingDialog;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.util.retrofit.RetrofitApi;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RatingButtonsContainerTest {

    private MainFragmentActivity main;
    private RecyclerView mySchedule;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void openBensSchedule() throws Exception {
        StubServer.shared().reset();
        // Ben's panel session has ended.
        for (com.google.gson.JsonElement row : StubServer.shared().appTable("sessions")) {
            JsonObject session = row.getAsJsonObject();
            // The edit is made after reset and before sign-in, so the app loads the session with
            // these times.
            if (session.get("session_id").getAsInt() == 1412) {
                session.addProperty("date_start", 1740823200L);
                // The end is set 3600 after the start.
                session.addProperty("date_end", 1740826800L);
            }
        }
        main = AppRun.startSignedIn("token-ben");
        // The schedule tab is opened only once the event program has loaded.
        AppRun.until(() -> !App.data.isEventProgramEmpty());
        AppRun.tap(main.findViewById(R.id.menu_schedule_tab));
        // the first visit's overlay, which covers the tab until the user closes it
        AppRun.tap(main.findViewById(R.id.overlay_button));
        mySchedule = main.findViewById(R.id.meeting_list_rv);
        AppRun.until(() -> AppRun.texts(mySchedule).contains("Meeting with Eva Lund"));
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void anEndedMeetingIsRatedFromMySchedule() throws Exception {
        View row = AppRun.row(mySchedule, "Meeting with Eva Lund");
        assertTrue(row.findViewById(R.id.rating_buttons_container).isShown());
        AppRun.tap(row.findViewById(R.id.rating_button_good));
        // The buttons hide on the row at once, before the server has the rating.
        assertFalse(row.findViewById(R.id.rating_buttons_container).isShown());
        // Polls until the feedback read under key "2" of the meeting with Eva becomes 2.
        AppRun.until(() -> meetingRating() == 2);
    }

    @Test
    public void anEndedMeetingOpenedFromMyScheduleIsRatedOnItsScreenInsteadOfCancelledOrRescheduled() throws Exception {
        // With the first-time flag cleared, no explanation dialog is shown and a tap sends the
        // rating directly.
        App.data.setFirstTimeRating(false);
        AppRun.tap(AppRun.row(mySchedule, "Meeting with Eva Lund"));
        AppRun.until(() -> main.getFragmentOnTop() instanceof MeetingFrament && main.getFragmentOnTop().getView() != null);
        View meeting = main.getFragmentOnTop().getView();
        assertTrue(AppRun.texts(meeting).contains("How was your meeting with Eva Lund?"));
        // For an ended meeting the cancel and reschedule buttons are hidden and the rating
        // question shows instead.
        assertFalse(meeting.findViewById(R.id.meeting_buttons_ll).isShown());
        AppRun.tap(meeting.findViewById(R.id.rating_buttons_bad_container));
        AppRun.until(() -> meetingRating() == 1);
    }

    @Test
    public void theFirstRatingOfASessionIsExplainedAndLaterOnesAreSentStraightAway() throws Exception {
        AppRun.tap(scheduleRow("Retail trends panel"));
        AppRun.until(() -> main.getFragmentOnTop() instanceof SessionDetailsFragment && main.getFragmentOnTop().getView() != null
                && AppRun.texts(main.getFragmentOnTop().getView()).contains("How was Retail trends panel?"));
        View details = main.getFragmentOnTop().getView();

        // The flag is still set, so the first session rating opens MeetingRatingDialog. The rating
        // is sent from the dialog's own good button, which clears the flag.
        AppRun.tap(details.findViewById(R.id.rating_buttons_good_container));
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation instanceof MeetingRatingDialog);
        assertTrue(AppRun.texts(explanation.getWindow().getDecorView()).contains("How was this session? Your rating is only shared with the organizers."));
        AppRun.tap(explanation.findViewById(R.id.rating_buttons_good));
        AppRun.until(() -> sessionRating() == 2);
        assertFalse(App.data.isFirstTimeRating());

        AppRun.tap(details.findViewById(R.id.rating_buttons_bad_container));
        AppRun.until(() -> sessionRating() == 1);
        // The second tap sends 1 without a new dialog: the latest dialog is still the first one,
        // and it is closed.
        assertTrue(ShadowDialog.getLatestDialog() == explanation && !explanation.isShowing());
    }

    /** The row of my schedule that shows the text, scrolled to. */
    private View scheduleRow(String text) throws InterruptedException {
        // Scrolls one position at a time because the RecyclerView holds views only for rows near
        // the screen. until(() -> true) lets the queued layout run before the texts are read.
        for (int i = 0; i < mySchedule.getAdapter().getItemCount(); i++) {
            mySchedule.scrollToPosition(i);
            AppRun.until(() -> true);
            if (AppRun.texts(mySchedule).contains(text)) {
                return AppRun.row(mySchedule, text);
            }
        }
        throw new AssertionError("My schedule shows no " + text);
    }

    private static int meetingRating() {
        try {
            // Reads the meeting with user 1302, Eva Lund. A good rating shows as 2 and a bad one
            // as 1.
            return RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(1302).execute().body().data.get(0).getFeedback("2");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int sessionRating() {
        try {
            // The session id is passed as a string, and the stored feedback is 2 after good and 1
            // after bad.
            return RetrofitApi.getInstance().getApiInterface().getSessionDetails("1412").execute().body().data.getFeedback();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
