/*
 * Exercises the meeting request screen that opens from a profile's Request meeting button, with
 * Anna signed in afresh for each test against a reset StubServer. openProfile shows the profile
 * popup and waits until its button is visible. openRequest taps that button and waits until the
 * screen has a default location and shows the limit count. choices taps one row of that screen and
 * returns the list in the dialog it opens. After a request is sent, the tests read the stored
 * meeting back through meetingsWith and compare its status, requester, message, start and place
 * with what the screen showed.
 */
package com.zenredor.menu.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.LauncherMainActivity;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.PersonalMessageFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.postmodels.PostMeeting;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateMeetingFragmentTest {

    /**
     * The activity the tests drive. setUp assigns it, and the lifecycle test replaces it with the
     * activity from its own controller.
     */
    private MainFragmentActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        // All tests start from this signed-in activity; the lifecycle test closes it first.
        main = AppRun.startSignedIn("token-anna");
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void aMeetingRequestedFromAProfileIsStoredPendingWithItsMessage() throws Exception {
        View screen = openRequest(1301, "Carla Diaz");
        TextView location = screen.findViewById(R.id.meeting_location_value_tv);
        // The number of requests Anna may still send, which is 2 before any request.
        assertEquals("2", ((TextView) screen.findViewById(R.id.meeting_limit_count)).getText().toString());

        AppRun.tap(screen.findViewById(R.id.personal_message_container));
        AppRun.until(() -> main.getFragmentOnTop() instanceof PersonalMessageFragment);
        View message = main.getFragmentOnTop().getView();
        ((EditText) message.findViewById(R.id.personal_message_edit)).setText("  Coffee at your booth?  ");
        AppRun.tap(message.findViewById(R.id.toolbar_done_button));
        AppRun.until(() -> main.getFragmentOnTop() instanceof CreateMeetingFragment);
        assertTrue(AppRun.texts(screen).contains("Coffee at your booth?"));

        AppRun.tap(screen.findViewById(R.id.meeting_request_btn));
        // A successful request returns to the profile popup. The meeting stored with user 1301 is
        // then the first in meetingsWith.
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment);
        Meeting stored = meetingsWith(1301).get(0);
        assertEquals("pending", stored.getStatus());
        // The requester is stored as user 1, the same id that request() puts beside the other
        // participant.
        assertEquals(1, stored.getRequestorId());
        assertEquals("Coffee at your booth?", stored.getMessage());
        // The default place shown on opening is what gets stored when the user never picks one.
        assertEquals(location.getText().toString(), stored.getLocation());
    }

    @Test
    public void theDialogsOfferTheTimesAndPlacesFreeForBothAndTheChoiceIsBooked() throws Exception {
        View screen = openRequest(1301, "Carla Diaz");
        // Anna meets Ben in the first slot: two days are left.
        ListView dates = choices(screen, R.id.meeting_date_layout_ll, CreateMeetingOptionsDateDialog.class);
        assertEquals(2, dates.getAdapter().getCount());
        shadowOf(dates).performItemClick(1);
        ListView times = choices(screen, R.id.meeting_time_layout_ll, CreateMeetingOptionsTimeDialog.class);
        // On the second day only one time is free for both.
        assertEquals(1, times.getAdapter().getCount());
        shadowOf(times).performItemClick(0);
        // Choosing a time resets the location, so the place has to be chosen after the time.
        assertEquals("Choose a location", ((TextView) screen.findViewById(R.id.meeting_location_value_tv)).getText().toString());
        ListView places = choices(screen, R.id.meeting_location_layout_ll, CreateMeetingOptionsLocationDialog.class);
        assertEquals(2, places.getAdapter().getCount());
        shadowOf(places).performItemClick(1);
        // The screen now shows the chosen slot and place together.
        assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("09:00 - 09:30", "Meeting point B")));

        AppRun.tap(screen.findViewById(R.id.meeting_request_btn));
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment);
        Meeting stored = meetingsWith(1301).get(0);
        // The stored start belongs to the chosen 09:00 slot; the lifecycle test expects the same
        // value.
        assertEquals(1894089600L, stored.getDateStart());
        assertEquals("Meeting point B", stored.getLocation());
    }

    @Test
    public void whatTheUserChoseStaysWhenTheyLeaveTheAppAndComeBack() throws Exception {
        // The activity from setUp is closed so this test can build its own through an
        // ActivityController and step its lifecycle itself.
        AppRun.closeAll();
        // The launcher intent is opened, and the activity it starts next is built with setup();
        // main is then that controlled activity.
        ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class,
                AppRun.nextStarted(AppRun.open(new Intent(App.getInstance(), LauncherMainActivity.class)))).setup();
        main = app.get();
        try {
            View screen = openRequest(1301, "Carla Diaz");
            shadowOf(choices(screen, R.id.meeting_date_layout_ll, CreateMeetingOptionsDateDialog.class)).performItemClick(1);
            shadowOf(choices(screen, R.id.meeting_time_layout_ll, CreateMeetingOptionsTimeDialog.class)).performItemClick(0);
            AppRun.tap(screen.findViewById(R.id.personal_message_container));
            AppRun.until(() -> main.getFragmentOnTop() instanceof PersonalMessageFragment);
            View message = main.getFragmentOnTop().getView();
            ((EditText) message.findViewById(R.id.personal_message_edit)).setText("Coffee?");
            AppRun.tap(message.findViewById(R.id.toolbar_done_button));
            AppRun.until(() -> main.getFragmentOnTop() instanceof CreateMeetingFragment);

            // the user answers a call, say, and comes back to the app
            app.pause().stop().restart().resume();
            // settle lets the work queued by resume run before any text is read.
            AppRun.settle();
            // The date, the time, the still unchosen location and the message all survive the
            // pause, stop, restart and resume cycle.
            assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("08-01-2030", "09:00 - 09:30", "Choose a location", "Coffee?")));
            shadowOf(choices(screen, R.id.meeting_location_layout_ll, CreateMeetingOptionsLocationDialog.class)).performItemClick(1);
            AppRun.tap(screen.findViewById(R.id.meeting_request_btn));
            AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment);
            Meeting stored = meetingsWith(1301).get(0);
            assertEquals(1894089600L, stored.getDateStart());
            assertEquals("Meeting point B", stored.getLocation());
            assertEquals("Coffee?", stored.getMessage());
        } finally {
            // Stops and destroys the controlled activity even when an assertion fails.
            app.pause().stop().destroy();
        }
    }

    /** The list of the dialog that the row opens. */
    private static ListView choices(View screen, int row, Class<? extends Dialog> type) {
        AppRun.tap(screen.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog is of another class or is not showing.
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog.findViewById(R.id.meeting_options_lv);
    }

    @Test
    public void thePendingLimitIsShownAndARequestPastItIsRefused() throws Exception {
        // Books user 1301 in slot 1302 at location 1301 through the app's own API, which uses one
        // of Anna's two requests.
        assertEquals(200, request(1301, 1302, 1301).code());
        View screen = openRequest(1302, "Eva Lund");
        // One request is used, so one of two is left.
        assertEquals("1", ((TextView) screen.findViewById(R.id.meeting_limit_count)).getText().toString());
        AppRun.tap(screen.findViewById(R.id.meeting_limit_count));
        // Tapping the count opens an alert dialog that states the limit with these numbers.
        assertEquals("You can send 1 of 2 meeting requests at Zenredor Event.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // meanwhile the last request left goes to Finn
        assertEquals(200, request(1303, 1303, 1302).code());
        // With no request left the send is refused: a toast appears, the screen stays open and
        // nothing is stored with user 1302.
        AppRun.tap(screen.findViewById(R.id.meeting_request_btn));
        AppRun.until(() -> "Limit reached".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getFragmentOnTop() instanceof CreateMeetingFragment);
        assertTrue(meetingsWith(1302).isEmpty());

        // Back on the profile screens, another profile's button now opens a dialog with the limit
        // text instead of the create screen.
        AppRun.tap(screen.findViewById(R.id.meetings_back_arrow_ib));
        AppRun.tap(openProfile(1305, "Hugo Sand").findViewById(R.id.card_request_meeting_btn));
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Limit reached"));
        assertTrue(main.getFragmentOnTop() instanceof ThingPopupFragment);
    }

    /** A request through the app's own call, for a seeded slot and location. */
    private static Response<?> request(long userId, int slotId, int locationId) throws Exception {
        // The participant list holds the other user and user 1. execute() sends the request
        // synchronously, and callers check the HTTP code.
        return RetrofitApi.getInstance().getApiInterface().postMeeting(new PostMeeting(1, locationId, 1L,
                Arrays.asList(userId, 1L), slotId, null)).execute();
    }

    private View openProfile(long userId, String name) throws InterruptedException {
        MainFragmentActivity.showProfileDialog(userId);
        // Waits until the popup's view holds the name and shows its meeting button, since the
        // profile fills in after the fragment is on top.
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment && main.getFragmentOnTop().getView() != null
                && AppRun.texts(main.getFragmentOnTop().getView()).contains(name)
                && main.getFragmentOnTop().getView().findViewById(R.id.card_request_meeting_btn).isShown());
        return main.getFragmentOnTop().getView();
    }

    /** The create screen of a meeting with the user, opened from their profile's Request meeting button. */
    private View openRequest(long userId, String name) throws InterruptedException {
        AppRun.tap(openProfile(userId, name).findViewById(R.id.card_request_meeting_btn));
        // The screen is ready once a default location starting with "Meeting point" is shown and
        // the limit count is visible.
        AppRun.until(() -> main.getFragmentOnTop() instanceof CreateMeetingFragment && main.getFragmentOnTop().getView() != null
                && ((TextView) main.getFragmentOnTop().getView().findViewById(R.id.meeting_location_value_tv)).getText().toString().startsWith("Meeting point")
                && main.getFragmentOnTop().getView().findViewById(R.id.meeting_limit_count).isShown());
        return main.getFragmentOnTop().getView();
    }

    private static List<Meeting> meetingsWith(long userId) throws Exception {
        // A synchronous call; body().data is the list of meetings with that user.
        return RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(userId).execute().body().data;
    }
}
