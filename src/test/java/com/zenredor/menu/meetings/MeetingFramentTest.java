/*
 * Follows one meeting between Anna and Ben Okafor, user 2, through the screens that his profile's
 * meeting button opens. setUp signs Anna in and shows Ben's profile. openMeeting waits until that
 * button shows a given label, taps it and returns the meeting screen. stored() reads the meeting
 * back from the server after each step. The test accepts a pending request, reschedules it,
 * cancels it, and checks that the button then leads to a new request.
 */
package com.zenredor.menu.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Meeting;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingFramentTest {

    private MainFragmentActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        main = AppRun.startSignedIn("token-anna");
        // Ben's profile is shown before the test; openMeeting waits for it to appear.
        MainFragmentActivity.showProfileDialog(2);
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void aRequestIsAcceptedThenRescheduledThenCancelledFromTheProfile() throws Exception {
        View meeting = openMeeting("View pending meeting");
        assertTrue(AppRun.texts(meeting).containsAll(Arrays.asList("Ben Okafor wants to meet you", "Meeting point A",
                "Shall we talk about your lighting range?", "Decline", "Accept")));
        // The right button accepts, after which the profile's button reads View scheduled meeting.
        AppRun.tap(meeting.findViewById(R.id.meeting_right_btn));
        openMeeting("View scheduled meeting");
        assertEquals("accepted", stored().getStatus());

        // On a scheduled meeting the right button reschedules. It opens the create screen titled
        // for rescheduling, with a place already filled in.
        AppRun.tap(main.getFragmentOnTop().getView().findViewById(R.id.meeting_right_btn));
        AppRun.until(() -> main.getFragmentOnTop() instanceof CreateMeetingFragment && main.getFragmentOnTop().getView() != null
                && text(R.id.meeting_location_value_tv).startsWith("Meeting point"));
        assertEquals("Reschedule meeting", text(R.id.meeting_title_tv));
        String place = text(R.id.meeting_location_value_tv);
        AppRun.tap(main.getFragmentOnTop().getView().findViewById(R.id.meeting_request_btn));
        // The rescheduled meeting is a new pending request from Anna: the button reads Awaiting
        // response and the requester is user 1.
        meeting = openMeeting("Awaiting response");
        Meeting moved = stored();
        assertEquals("pending", moved.getStatus());
        assertEquals(1, moved.getRequestorId());
        assertEquals(place, moved.getLocation());

        assertTrue(AppRun.texts(meeting).contains("You asked Ben Okafor for a meeting"));
        // On Anna's own pending request the left button cancels, which the server stores as
        // declined.
        AppRun.tap(meeting.findViewById(R.id.meeting_left_btn));
        AppRun.until(() -> "declined".equals(stored().getStatus()));
        // After the cancel the profile's button offers a new request, which opens the create
        // screen.
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment && button() != null && button().isShown());
        AppRun.tap(button());
        AppRun.until(() -> main.getFragmentOnTop() instanceof CreateMeetingFragment);
    }

    /** The meeting's screen, opened from Ben's profile once its meeting button says so. */
    private View openMeeting(String label) throws InterruptedException {
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment && main.getFragmentOnTop().getView() != null
                && button() != null && button().isShown() && label.equals(button().getText().toString()));
        AppRun.tap(button());
        AppRun.until(() -> main.getFragmentOnTop() instanceof MeetingFrament);
        return main.getFragmentOnTop().getView();
    }

    private TextView button() {
        return main.getFragmentOnTop().getView().findViewById(R.id.card_request_meeting_btn);
    }

    private String text(int id) {
        return ((TextView) main.getFragmentOnTop().getView().findViewById(id)).getText().toString();
    }

    private static Meeting stored() {
        try {
            // A synchronous read of the first meeting with user 2. The IOException is turned into
            // an AssertionError so the method can be used inside lambdas.
            return RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(2).execute().body().data.get(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
