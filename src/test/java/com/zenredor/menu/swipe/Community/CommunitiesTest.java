/*
 * Covers moving between events: switching to a joined event, joining a discovered one, joining a
 * password-protected or private event, an event's profile with its leave and deactivate actions,
 * and joining through a referral dialog. Each test resets the server and signs in as a user whose
 * memberships suit it. It then acts through the swipe screen's switch button or More's event
 * entries. Results are checked twice: on screen through the swipe deck's top card, and on the
 * server through the joined events list and the current event of the signed-in user. Shared
 * helpers tap an event row's button, wait for a name on the deck, and open the current event's
 * profile.
 */
package com.zenredor.menu.swipe.Community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.MenuFragment;
import com.zenredor.util.communities.JoinedCommunityReferralFragment;
import com.zenredor.util.retrofit.ApiEndpoints;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Events: switching, discovering and joining, joining with a code, an event's profile
 * and a referral link's event.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest {

    /**
     * The signed-in main screen, set by each test or by openCurrentEventsProfile.
     */
    private MainFragmentActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    /**
     * Each test starts from the server's initial memberships and current events.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * The view of the fragment on top, such as the events overlay or an event's profile.
     */
    private View top() {
        return main.getFragmentOnTop().getView();
    }

    /**
     * The app's API interface, so the server can be queried with the session's token.
     */
    private static ApiEndpoints api() {
        return RetrofitApi.getInstance().getApiInterface();
    }

    /** Taps the join or swipe button of the event's row in the list. */
    private void tapEvent(int list, String name) throws Exception {
        ListView rows = top().findViewById(list);
        AppRun.untilDrawn(() -> AppRun.texts(rows).contains(name));
        AppRun.tap(AppRun.row(rows, name).findViewById(R.id.list_item_community_toggle_tb));
    }

    /**
     * The deck's selected view is its top card; the wait ends when that card shows the given name.
     */
    private void untilTheDeckShows(String name) throws Exception {
        SwipeFlingAdapterView deck = main.findViewById(R.id.fragment_swipe_sfav);
        AppRun.untilDrawn(() -> deck.getSelectedView() != null && AppRun.texts(deck.getSelectedView()).contains(name));
    }

    /**
     * The names of the signed-in user's joined events, as the server lists them.
     */
    private static List<String> joinedEvents() throws Exception {
        List<String> names = new ArrayList<>();
        for (Container container : api().getContainers().execute().body().data) {
            names.add(container.getName());
        }
        return names;
    }

    /**
     * The current event id stored on the server for the signed-in user.
     */
    private static int currentEvent() throws Exception {
        return api().getMeCall().execute().body().data.getCurrentContainerId();
    }

    @Test
    public void switchingToAJoinedEventAndJoiningADiscoveredOneMoveTheDeckThere() throws Exception {
        main = AppRun.startSignedIn("token-carla-15");
        View switchButton = main.findViewById(R.id.fragment_swipe_switch_btn);
        // The switch button is shown only after the swipe screen has loaded, so the test waits for
        // it.
        AppRun.untilDrawn(switchButton::isShown);
        AppRun.tap(switchButton);
        // The joined tab's button becomes visible after the overlay's data loads.
        AppRun.untilDrawn(() -> top().findViewById(R.id.community_overlay_joined_btn).getVisibility() == View.VISIBLE);
        AppRun.tap(top().findViewById(R.id.community_overlay_joined_btn));
        tapEvent(R.id.community_overlay_joined_lv, "Founders Circle");
        // A name from the chosen event's deck proves the swipe screen moved there.
        untilTheDeckShows("Dan Lindqvist");

        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        // More's switch entry opens the same overlay as the swipe screen's button.
        AppRun.tap(main.findViewById(R.id.switch_event_container));
        AppRun.tap(top().findViewById(R.id.community_overlay_discover_btn));
        tapEvent(R.id.community_overlay_discover_lv, "Lumen Expo");
        untilTheDeckShows("Fiona Hale");
        // Both checks read the server, so the join and the switch must have been stored, not only
        // drawn.
        assertTrue(joinedEvents().contains("Lumen Expo"));
        assertEquals(1502, currentEvent());
    }

    @Test
    public void aFoundPasswordEventIsJoinedWithItsPasswordAfterAWrongOne() throws Exception {
        main = AppRun.startSignedIn("token-carla-15");
        View switchButton = main.findViewById(R.id.fragment_swipe_switch_btn);
        AppRun.untilDrawn(switchButton::isShown);
        AppRun.tap(switchButton);
        ((EditText) top().findViewById(R.id.community_overlay_search_et)).setText("board");
        tapEvent(R.id.community_overlay_search_lv, "Board Summit");

        EditText password = top().findViewById(R.id.gripenter_et);
        TextView error = top().findViewById(R.id.gripenter_error_tv);
        password.setText("summit-2023");
        AppRun.tap(top().findViewById(R.id.gripenter_btn));
        // A wrong password shows the error message and must not join the event.
        AppRun.until(error::isShown);
        assertEquals("Incorrect email or badge ID.", error.getText().toString());
        assertFalse(joinedEvents().contains("Board Summit"));

        password.setText("summit-2024");
        AppRun.tap(top().findViewById(R.id.gripenter_btn));
        // With the right password the deck moves to the event before the server checks below.
        untilTheDeckShows("Erik Sand");
        assertTrue(joinedEvents().contains("Board Summit"));
        assertEquals(1504, currentEvent());
    }

    @Test
    public void aMemberOfTwoEventsSwitchesFromMoreAndAPrivateEventsCodeClosesOnTheEventJoined() throws Exception {
        // This user belongs to two events, so More shows the switch entry.
        main = AppRun.startSignedIn("token-fiona-15");
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.untilDrawn(() -> main.findViewById(R.id.switch_event_container).isShown());
        AppRun.tap(main.findViewById(R.id.switch_event_container));
        ((EditText) top().findViewById(R.id.community_overlay_search_et)).setText("circle");
        tapEvent(R.id.community_overlay_search_lv, "Founders Circle");
        ((EditText) top().findViewById(R.id.gripenter_et)).setText("CIRCLE-42");
        AppRun.tap(top().findViewById(R.id.gripenter_btn));
        // Joining with the code closes the overlay and returns to the menu, whose event entry then
        // shows the event joined.
        AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);
        AppRun.untilDrawn(() -> AppRun.texts(main.findViewById(R.id.item_more_community_fl)).contains("Founders Circle"));
        assertEquals(1503, currentEvent());
    }

    /** Opens the profile of the current event from the More tab. */
    private View openCurrentEventsProfile(String accessToken, String name) throws Exception {
        main = AppRun.startSignedIn(accessToken);
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.untilDrawn(() -> AppRun.texts(main.findViewById(R.id.item_more_community_fl)).contains(name));
        AppRun.tap(main.findViewById(R.id.item_more_community_fl));
        AppRun.untilDrawn(() -> top().findViewById(R.id.dialog_fragment_community_profile_loading_fl).getVisibility() == View.GONE);
        return top();
    }

    /** Taps the entry of the event's settings sheet, and then the right button of the dialog it opens. */
    private void settingsThenConfirm(View profile, int entry) {
        AppRun.tap(profile.findViewById(R.id.community_image_layout_ll));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(entry));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ndialog_right_btn));
    }

    @Test
    public void anEventsProfileShowsItsOrganizerConnectionsAndTilesAndIsLeftAfterConfirming() throws Exception {
        View profile = openCurrentEventsProfile("token-carla-15", "Nordic Design Days");
        AppRun.untilDrawn(() -> AppRun.texts(profile).contains("Programme"));
        assertTrue(AppRun.texts(profile).containsAll(Arrays.asList("Nordic Design Days", "Organizer", "Dan Lindqvist",
                "Founder at Circle Labs", "Your connections here", "1", "Attendees", "Sponsors", "Venue", "Programme",
                "Three days of Nordic furniture and lighting.", "Meet members")));
        // The reference code row is hidden for a member who is not the event's organizer.
        assertFalse(profile.findViewById(R.id.community_reference_code_ll).isShown());

        AppRun.tap(profile.findViewById(R.id.community_image_layout_ll));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.invite_network));
        // The invite entry opens a share dialog, which the test closes with its left button before
        // the next step.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof CommunityShareDialogFragment);
        assertTrue(AppRun.texts(invite.findViewById(android.R.id.content)).contains("Invite the people you know to this event."));
        AppRun.tap(invite.findViewById(R.id.dialog_nalert_left_btn));

        settingsThenConfirm(profile, R.id.leave_community);
        // After leaving, the profile closes and the server no longer lists the event; the current
        // event moves to another of the user's events.
        AppRun.until(() -> !(main.getFragmentOnTop() instanceof CommunityProfileDialogFragment));
        assertFalse(joinedEvents().contains("Nordic Design Days"));
        assertEquals(1503, currentEvent());
    }

    @Test
    public void itsOrganizerSeesAPrivateEventsCodeAndDeactivatesIt() throws Exception {
        View profile = openCurrentEventsProfile("token-dan-15", "Founders Circle");
        TextView code = profile.findViewById(R.id.community_reference_code_tv);
        // The code stays hidden until its toggle is tapped, even for the organizer.
        assertFalse(code.isShown());
        AppRun.tap(profile.findViewById(R.id.community_reference_code_toggle));
        assertTrue(code.isShown());
        assertEquals("CIRCLE-42", code.getText().toString());

        // The helper confirms the first dialog; deactivating then asks a second question, checked
        // by its message before its right button is tapped.
        settingsThenConfirm(profile, R.id.deactivate_community);
        AppRun.until(() -> AppRun.texts(ShadowDialog.getLatestDialog().findViewById(R.id.ndialog_message_tv))
                .contains("Deactivate this event? Its members can no longer use it."));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ndialog_right_btn));
        // The server answers 404 for the deactivated event.
        assertEquals(404, api().getContainerJoined(1503).execute().code());
        assertFalse(main.getFragmentOnTop() instanceof CommunityProfileDialogFragment);
        // The app's active swipe event falls back to another event, read from App.data, not from
        // the server.
        assertEquals(1501, App.data.getSwipeActiveCommunity().getId());
    }

    @Test
    public void aReferralLinksEventIsJoinedFromItsDialogAndSwipedIn() throws Exception {
        main = AppRun.startSignedIn("token-carla-15");
        // What the Branch callback of the login screen does with a link's CommunityProfile.
        App.getInstance().firstCommunityToOpen = 1502;
        // The broadcast is what makes the main screen open the referral dialog for the event set
        // just above.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("OPEN_REFERRAL_DIALOG"));
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof JoinedCommunityReferralFragment);
        Dialog referral = ShadowDialog.getLatestDialog();
        assertEquals("You have joined Lumen Expo", ((TextView) referral.findViewById(R.id.gripexplain_title_tv)).getText().toString());
        // The device gives its video a surface: the intro clip opens (ShadowMediaPlayer plays it, the host has no decoder).
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextureView video = referral.findViewById(R.id.gripexplain_animation_tex);
        // The surface callback is called by hand with a new SurfaceTexture, since nothing draws
        // the view here.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), video.getWidth(), video.getHeight());
        // No entries under the dialog's tag means the clip opened without logging an error.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag(JoinedCommunityReferralFragment.TAG));

        // The dialog's button closes it and moves the deck to the referral's event, which the
        // server then lists as joined and current.
        AppRun.tap(referral.findViewById(R.id.gripexplain_btn));
        untilTheDeckShows("Fiona Hale");
        assertFalse(referral.isShowing());
        assertTrue(joinedEvents().contains("Lumen Expo"));
        assertEquals(1502, currentEvent());
    }
}
