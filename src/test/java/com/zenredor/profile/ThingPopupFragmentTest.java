/*
 * Drives the profile popup under Robolectric against a shared stub server that is reset before
 * each test. Each test signs in with a fixed token and opens a profile, either by tapping a deck
 * card or through MainFragmentActivity.showProfileDialog. profileLoaded then waits until the popup
 * on top shows a known text. The tests check which buttons appear for each connection and meeting
 * state, follow the links to other screens through started intents or pushed fragments, and
 * confirm through the app's Retrofit API what the server now stores.
 */
package com.zenredor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.fragments.FullscreenPhotoFragment;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThingPopupFragmentTest {

    private MainFragmentActivity main;

    /**
     * The server is started once for the class; setUp only resets it so each test sees fresh
     * fixture data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
    }

    /** Lets the cards' calls come back, those their closing screens make too, so that none lands in the next test. */
    @After
    public void tearDown() throws InterruptedException {
        AppRun.closeAll();
        AppRun.settle();
    }

    @Test
    public void aTapOnACardOpensThePersonsProfileWithItsSwipeAndMeetingButtons() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        SwipeFlingAdapterView deck = main.findViewById(R.id.fragment_swipe_sfav);
        AppRun.until(() -> deck.getSelectedView() != null);

        View card = deck.getSelectedView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart are a tap, which opens the card's profile
        // instead of swiping the card away.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));

        View profile = profileLoaded("Malmo");
        assertTrue(texts(profile).containsAll(Arrays.asList("Hugo Lind", "Sales lead at Lumen Lights", "Request meeting")));
        // Opened from the deck, the swipe buttons are shown and the icon row is not.
        assertTrue(profile.findViewById(R.id.card_buttons_main_ll).isShown());
        assertFalse(profile.findViewById(R.id.card_icons_ll).isShown());
    }

    @Test
    public void theConnectionDrivesTheButtonsAndAnInterestCanBeTakenBack() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        // Opens a profile by id, without the deck; this person is already connected, so Message
        // and More replace the swipe and meeting buttons.
        MainFragmentActivity.showProfileDialog(1205);
        View connected = profileLoaded("Architect at Falk Studio");
        assertTrue(texts(connected).containsAll(Arrays.asList("Message", "More")));
        assertFalse(connected.findViewById(R.id.card_buttons_main_ll).isShown());
        assertFalse(connected.findViewById(R.id.card_request_meeting_btn).isShown());

        // Posts a yes answer straight to the server before opening the profile, so the profile
        // loads in the interested state.
        RetrofitApi.getInstance().getApiInterface().postAnswer(1201, "yes", 1203).execute();
        MainFragmentActivity.showProfileDialog(1203);
        View interested = profileLoaded("Trend researcher");
        assertTrue(interested.findViewById(R.id.interested_status_container).isShown());
        assertFalse(interested.findViewById(R.id.card_buttons_main_ll).isShown());

        // Tapping the interested status asks for confirmation in an AlertDialog, and its positive
        // button takes the interest back.
        AppRun.tap(interested.findViewById(R.id.interested_status_button));
        AlertDialog undo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove your interest in Ines Vidal?", shadowOf(undo).getMessage().toString());
        AppRun.tap(undo.getButton(AlertDialog.BUTTON_POSITIVE));

        // Once the interest is removed, the swipe buttons show again on the profile on top, and
        // the server reports no connection.
        AppRun.until(() -> shown(main.getFragmentOnTop().getView(), R.id.card_buttons_main_ll));
        assertEquals(Connection.STATUS.NONE, RetrofitApi.getInstance().getApiInterface().getConnectionToUser(1203).execute().body().data.getStatus());
    }

    @Test
    public void aConnectionRemovedFromTheMoreMenuLeavesTheServerAndTheChatList() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        // The chats tab is opened first so the test can watch the removed connection leave the
        // list.
        AppRun.tap(main.findViewById(R.id.menu_chats_tab));
        RecyclerView chats = main.findViewById(R.id.fragment_chat_list_rv);
        AppRun.until(() -> texts(chats).contains("Jonas Falk"));
        MainFragmentActivity.showProfileDialog(1205);
        AppRun.tap(profileLoaded("Architect at Falk Studio").findViewById(R.id.card_icons_more_btn));

        // The More menu opens as a dialog; the test waits until the latest dialog has the remove
        // button, since an earlier dialog may still be the latest.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_more_remove_btn) != null);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_more_remove_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Remove this connection? You will no longer be able to chat."));
        // The right button of the confirmation dialog carries out the removal.
        AppRun.tap(confirm.findViewById(R.id.ndialog_right_btn));

        AppRun.until(() -> !texts(chats).contains("Jonas Falk"));
        assertEquals(Connection.STATUS.NONE, RetrofitApi.getInstance().getApiInterface().getConnectionToUser(1205).execute().body().data.getStatus());
    }

    @Test
    public void cancelOnTheConnectionErrorOfARemovalKeepsTheConnection() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        MainFragmentActivity.showProfileDialog(1205);
        AppRun.tap(profileLoaded("Architect at Falk Studio").findViewById(R.id.card_icons_more_btn));
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_more_remove_btn) != null);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_more_remove_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The server is stopped only around the confirm tap, so the removal fails with a
        // connection error. The finally block restarts it even if the wait fails, so the final
        // read and later tests can reach it.
        StubServer.shared().stop();
        try {
            AppRun.tap(confirm.findViewById(R.id.ndialog_right_btn));
            AppRun.until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Connection error"));
        } finally {
            StubServer.shared().restart();
        }

        // The error dialog's left button reads Cancel; after tapping it and settling, the
        // connection still stands on the server.
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.ndialog_left_btn);
        assertEquals("Cancel", cancel.getText().toString());
        AppRun.tap(cancel);
        AppRun.settle();
        assertEquals(Connection.STATUS.CONNECTED, RetrofitApi.getInstance().getApiInterface().getConnectionToUser(1205).execute().body().data.getStatus());
    }

    @Test
    public void linksRepresentativesAndSessionsOpenTheirScreens() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        MainFragmentActivity.showProfileDialog(1204);
        View exhibitor = profileLoaded("Lighting made in Sweden since 1962.");
        assertTrue(texts(exhibitor).containsAll(Arrays.asList("Exhibitor", "Booth B1", "Representatives", "Website", "LinkedIn")));

        // The Website and LinkedIn rows start WebviewActivity with url and title extras;
        // getNextStartedActivity takes each intent in turn, so each is read right after its tap.
        AppRun.tap(exhibitor.findViewById(R.id.extra_info_website_fl));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://lumenlights.example", web.getStringExtra("url"));
        assertEquals("Website", web.getStringExtra("title"));
        AppRun.tap(exhibitor.findViewById(R.id.extra_info_linkedin_fl));
        assertEquals("LinkedIn", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        // The map row starts FloorplanActivity with the booth's place id as an extra.
        AppRun.tap(exhibitor.findViewById(R.id.view_on_map_item_container));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("p-b1", map.getStringExtra("ARGS_FLOORPLAN_PLACE_ID"));
        AppRun.tap(exhibitor.findViewById(R.id.card_image_iv));
        AppRun.until(() -> main.getFragmentOnTop() instanceof FullscreenPhotoFragment);
        assertEquals("Lumen Lights", main.getFragmentOnTop().getArguments().getString("ARGS_NAME"));
        // Going back closes the fullscreen photo so the exhibitor profile can be tapped again.
        main.onBackPressed();

        // A representative row opens that person's profile on top of the exhibitor's.
        AppRun.tap(exhibitor.findViewById(R.id.item_represent_fl));
        View representative = profileLoaded("Sales lead at Lumen Lights");
        assertTrue(texts(representative).contains("Hugo Lind"));

        MainFragmentActivity.showProfileDialog(1203);
        View speaker = profileLoaded("Trend researcher");
        assertTrue(texts(speaker).containsAll(Arrays.asList("Speaking at", "Buyers breakfast", "Cafe")));
        // The first child of the speaker's session list opens the session details, with the id
        // passed as a string argument.
        AppRun.tap(((android.view.ViewGroup) speaker.findViewById(R.id.speaker_sessions_container)).getChildAt(0));
        AppRun.until(() -> main.getFragmentOnTop() instanceof SessionDetailsFragment);
        assertEquals("1201", main.getFragmentOnTop().getArguments().getString("ARGS_SESSION_ID"));
    }

    @Test
    public void interestShownOnARepresentativesCardGoesInAsAManualAnswerAndMakesAMatch() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        MainFragmentActivity.showProfileDialog(1204);
        AppRun.tap(profileLoaded("Lighting made in Sweden since 1962.").findViewById(R.id.item_represent_fl));
        AppRun.tap(profileLoaded("Sales lead at Lumen Lights").findViewById(R.id.card_interested_button));
        // Advances the main looper clock by one second so work delayed after the tap can run and
        // the match dialog can appear.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The match dialog is looked up by the full name of its class, used as its tag.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag(SwipeMatchDialogFragment.class.getName()) != null);
        assertEquals(Connection.STATUS.CONNECTED, RetrofitApi.getInstance().getApiInterface().getConnectionToUser(1202).execute().body().data.getStatus());
    }

    @Test
    public void theMeetingButtonTellsTheRequestsRecipientFromItsSenderAndShowsItOnceAccepted() throws Exception {
        // The same meeting reads differently on each side: one account sees "View pending
        // meeting", the other "Awaiting response". After the request is accepted, the first
        // account sees "View scheduled meeting".
        main = AppRun.startSignedIn("token-anna");
        MainFragmentActivity.showProfileDialog(2);
        assertEquals("View pending meeting", meetingButton("Sales at Lumen Lights"));

        AppRun.signIn("token-ben");
        MainFragmentActivity.showProfileDialog(1);
        assertEquals("Awaiting response", meetingButton("Buyer at Nordic Goods"));

        AppRun.signIn("token-anna");
        // The meeting is accepted through the API rather than the UI, then the profile is reopened
        // so it loads the new state.
        RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting("1", "1", new PostMeetingAccept("accepted")).execute();
        MainFragmentActivity.showProfileDialog(2);
        assertEquals("View scheduled meeting", meetingButton("Sales at Lumen Lights"));
    }

    @Test
    public void aHostedBuyerBeforeTheOpenPhaseGetsNoSwipeOrMeetingButtons() throws Exception {
        main = AppRun.startSignedIn("token-hugo");
        // Waits for the hosted buyer info first, so the profile's buttons are chosen with it
        // already loaded.
        AppRun.until(() -> App.data.getHostedBuyerInfo() != null);
        MainFragmentActivity.showProfileDialog(1203);
        View profile = profileLoaded("Trend researcher");

        assertFalse(profile.findViewById(R.id.card_buttons_main_ll).isShown());
        assertFalse(profile.findViewById(R.id.card_request_meeting_btn).isShown());
    }

    @Test
    public void offlineAProfileOpenedBeforeIsShownFromTheCache() throws Exception {
        main = AppRun.startSignedIn("token-greta");
        MainFragmentActivity.showProfileDialog(1203);
        profileLoaded("Trend researcher");
        // Back to the menu, so the second open builds a new popup instead of reusing the one on
        // screen.
        main.onBackPressed();
        AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);

        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the profile's description can
        // only come from what the first open cached.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainFragmentActivity.showProfileDialog(1203);

        assertTrue(texts(profileLoaded("Trend researcher")).contains("Ten years of colour and material trends."));
    }

    /** The profile on top, once it shows this text. */
    private View profileLoaded(String text) throws InterruptedException {
        // Waits until the top fragment is a ThingPopupFragment, its view exists and its texts
        // include the given one, so a different profile still on top never matches.
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment && main.getFragmentOnTop().getView() != null
                && texts(main.getFragmentOnTop().getView()).contains(text));
        return main.getFragmentOnTop().getView();
    }

    /** The meeting button's text on the profile that shows this text, once the meeting with them is loaded. */
    private String meetingButton(String text) throws InterruptedException {
        View profile = profileLoaded(text);
        TextView button = profile.findViewById(R.id.card_request_meeting_btn);
        // Both the empty text and "Request meeting" count as not yet loaded, since they show
        // before the meeting state arrives.
        AppRun.until(() -> button.getText().length() > 0 && !"Request meeting".contentEquals(button.getText()));
        return button.getText().toString();
    }

    private static boolean shown(View view, int id) {
        // Returns false, rather than throwing, when the view has no child with this id.
        return view.findViewById(id) != null && view.findViewById(id).isShown();
    }

    private static List<String> texts(View view) {
        return AppRun.texts(view);
    }
}
