/*
 * Robolectric tests of the home feed, run against the shared stub server with a different seeded
 * user signed in. setUp opens the home tab and polls until the People to meet card exists. card
 * finds a card by its exact title, row finds a named row inside a card, and feed gathers every
 * text in the feed container. The tests check the cards' contents, that each card's action opens
 * its screen and that back returns to the menu, and that answering a person in the swipe deck
 * reloads the feed without them.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.more.ListProfileFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserfeedFragmentTest {

    private MainFragmentActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        // This user's seed fills the cards that the tests expect.
        main = AppRun.startSignedIn("token-greta");
        AppRun.tap(main.findViewById(R.id.menu_home_tab));
        // card returns null both before the feed view exists and before the card is added, so one
        // wait covers both cases.
        AppRun.until(() -> card("People to meet") != null);
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void theHomeTabShowsTheEventsCardsAndAPersonOpensTheirProfile() throws Exception {
        assertTrue(feed().containsAll(Arrays.asList("People to meet", "Hugo Lind", "Ines Vidal", "Lumen Lights",
                "Interested in you", "My sessions", "Buyers breakfast", "Floor plan", "Conversations")));

        // The wait on the profile's text ensures the profile has loaded before its type and
        // toolbar title are checked.
        AppRun.tap(row(card("People to meet"), "Ines Vidal"));
        AppRun.until(() -> AppRun.texts(main.getFragmentOnTop().getView()).contains("Ten years of colour and material trends."));
        assertTrue(main.getFragmentOnTop() instanceof ThingPopupFragment);
        assertEquals("Ines Vidal", ((TextView) main.getFragmentOnTop().getView().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void eachCardsActionOpensItsScreenAndASessionRowTheSession() throws Exception {
        // Two parallel lists: the card title at index i must open the screen class at the same
        // index.
        List<String> titles = Arrays.asList("People to meet", "Interested in you", "My sessions", "Conversations", "Attendees", "Event website");
        List<Class<?>> screens = Arrays.asList(SwipeFragment.class, ListProfileFragment.class, ScheduleFragment.class,
                ChatListFragment.class, ListExpandedFragment.class, TileButtonWebviewFragment.class);
        for (int i = 0; i < titles.size(); i++) {
            AppRun.tap(card(titles.get(i)).findViewById(R.id.homefeed_item_button_container));
            // Each action must replace the menu fragment on top; the card's title becomes the
            // assertion's message.
            AppRun.until(() -> !(main.getFragmentOnTop() instanceof MenuFragment));
            assertEquals(titles.get(i), screens.get(i), main.getFragmentOnTop().getClass());
            // Back must bring the menu back on top before the next card is tapped, or the next tap
            // would miss.
            main.onBackPressed();
            AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);
        }

        // The floor plan card starts an activity rather than pushing a fragment.
        AppRun.tap(card("Floor plan").findViewById(R.id.homefeed_item_button_container));
        assertEquals(FloorplanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppRun.tap(row(card("My sessions"), "Buyers breakfast"));
        AppRun.until(() -> main.getFragmentOnTop() instanceof SessionDetailsFragment);
        // A session row opens its details, with the session id passed in ARGS_SESSION_ID.
        assertEquals("1201", main.getFragmentOnTop().getArguments().getString("ARGS_SESSION_ID"));
    }

    @Test
    public void anAnswerFromTheFeedsDeckReloadsTheFeedWithoutThatPerson() throws Exception {
        AppRun.tap(card("People to meet").findViewById(R.id.homefeed_item_button_container));
        // The wait needs both the deck fragment and its view, because the view is read on the next
        // line.
        AppRun.until(() -> main.getFragmentOnTop() instanceof SwipeFragment && main.getFragmentOnTop().getView() != null);
        // The deck's selected view is its top card, which must show the feed's first person.
        View top = ((SwipeFlingAdapterView) main.getFragmentOnTop().getView().findViewById(R.id.fragment_swipe_sfav)).getSelectedView();
        assertTrue(AppRun.texts(top).contains("Hugo Lind"));

        AppRun.tap(top.findViewById(R.id.card_skip_button));
        // Advances the main looper one second, so that work delayed after the skip can run.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The feed must come back without the skipped person while the other entries remain.
        AppRun.until(() -> !feed().contains("Hugo Lind"));
        assertTrue(feed().containsAll(Arrays.asList("Ines Vidal", "Lumen Lights")));
    }

    private static List<String> feed() {
        // All texts in the feed container of the current feed fragment, in order.
        return AppRun.texts(UserfeedFragment.getInstance().getView().findViewById(R.id.feeditems_container));
    }

    /** The card of the feed with this title, or null. */
    private static View card(String title) {
        // Returns null while the feed view is not created, so the method can be polled inside
        // waits.
        Fragment feed = UserfeedFragment.getInstance();
        if (feed.getView() == null) {
            return null;
        }
        ViewGroup cards = feed.getView().findViewById(R.id.feeditems_container);
        // Compares each card's label with the whole title, and the first card that matches wins.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView label = cards.getChildAt(i).findViewById(R.id.userfeed_item_text);
            if (title.equals(label.getText().toString())) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /** The card's row that shows this name. */
    private static View row(View card, String name) {
        ViewGroup rows = card.findViewById(R.id.userfeed_item_extended_container);
        // Child rows without an item_title view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && name.equals(title.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // A missing row fails the test at once, instead of returning null the way card does.
        throw new AssertionError("no row " + name);
    }
}
