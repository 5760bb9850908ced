/*
 * Robolectric tests of the tutorial cards, run against the shared stub server. One test shows the
 * cards over the main screen after the tutorial state is reset, and swipes the cards through with
 * their buttons. The other opens the cards from the More tab on their own screen, which finishes
 * after the last card. It then empties the server's tutorial table and checks that the More entry
 * disappears.
 */
package com.zenredor.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.TutorialManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only makes sure the shared server is running; the instance is fetched again where it is
        // needed.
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
    public void theCardsShowOverTheMainScreenInTheirOrderUntilTheLastIsSwipedAway() throws Exception {
        AppRun.signIn("token-anna");
        // Resetting makes the cards show on the next start; the last assertion checks that swiping
        // through them marks the tutorial as seen again.
        TutorialManager.reset(App.getInstance());
        MainFragmentActivity main = (MainFragmentActivity) AppRun.start();
        AppRun.until(() -> topCard(main) != null);
        // The cards sit in a frame over the main screen, which is hidden again once the last card
        // is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_tutorial_fl).getVisibility());
        assertEquals("Swipe right", text(topCard(main), R.id.card_name_tv));
        assertEquals("Swipe right to meet someone.", text(topCard(main), R.id.card_summary_tv));

        // Each button swipe brings the next card to the top, so the titles check the order.
        swipe(topCard(main), R.id.card_interested_button);
        assertEquals("Swipe left", text(topCard(main), R.id.card_name_tv));
        swipe(topCard(main), R.id.card_skip_button);
        assertEquals("It's a match", text(topCard(main), R.id.card_name_tv));
        swipe(topCard(main), R.id.card_skip_button);

        assertEquals(View.GONE, main.findViewById(R.id.menu_tutorial_fl).getVisibility());
        assertTrue(TutorialManager.isTutorialSeen(main));
    }

    @Test
    public void theMoreEntryShowsTheCardsOnTheirOwnScreenAndOnlyWhileThereAreCards() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-anna");
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> main.findViewById(R.id.fragment_more_tutorial_fl) != null
                && main.findViewById(R.id.fragment_more_tutorial_fl).getVisibility() == View.VISIBLE);
        assertEquals("Tutorial", text(main.findViewById(R.id.fragment_more_tutorial_fl), R.id.fragment_more_tutorial_tv));
        AppRun.tap(main.findViewById(R.id.fragment_more_tutorial_fl));
        TutorialActivity tutorial = AppRun.open(AppRun.nextStarted(main));
        AppRun.until(() -> topCard(tutorial) != null);
        // The three seeded cards; the screen must stay open until the last one is swiped.
        for (int card = 0; card < 3; card++) {
            assertFalse(tutorial.isFinishing());
            swipe(topCard(tutorial), R.id.card_skip_button);
        }
        assertTrue(tutorial.isFinishing());

        // Clears the server's table in place through the list view of the array.
        StubServer.shared().appTable("tutorial_cards").asList().clear();
        // Switching away and back makes More load again and see that there are no cards.
        AppRun.tap(main.findViewById(R.id.menu_swipe_tab));
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> main.findViewById(R.id.fragment_more_tutorial_fl).getVisibility() == View.GONE);
    }

    static View topCard(Activity screen) {
        SwipeFlingAdapterView cards = screen.findViewById(R.id.activity_tutorial_sfav);
        // Null until the card view exists on that screen, which lets callers wait for it.
        return cards == null ? null : cards.getSelectedView();
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps the card's button and lets the card fly out. */
    static void swipe(View card, int button) {
        AppRun.tap(card.findViewById(button));
        // One second of looper time lets the card's fly-out animation end before the next card is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
