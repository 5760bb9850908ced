/*
 * Drives the main screen's swipe deck under Robolectric against a shared stub server, signing in
 * with a fixed token before each test and waiting until the deck has a top card. Each test taps
 * buttons on the top card, or the card itself, then waits on the UI with AppRun.until. It checks
 * both what is shown and what the server stored, read back through the app's own Retrofit
 * endpoints. The helpers answerTopCard, match and names are shared by all tests, and the server is
 * reset in setUp so answers posted by one test never reach the next.
 */
package com.zenredor.menu.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.retrofit.ApiEndpoints;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.User;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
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
public class SwipeFragmentTest {

    private MainFragmentActivity main;
    private SwipeFlingAdapterView deck;

    /**
     * The server is started once for the whole class; each test only resets it in setUp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // Resetting first gives every test the same fixture data, whatever answers, messages or
        // connections an earlier test posted.
        StubServer.shared().reset();
        main = AppRun.startSignedIn("token-greta");
        deck = main.findViewById(R.id.fragment_swipe_sfav);
        // Every test reads deck.getSelectedView(), which is null until the deck has filled, so
        // setUp waits for it.
        AppRun.until(() -> deck.getSelectedView() != null);
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void interestInSomeoneWhoSaidYesIsAMatchWhoseFirstMessageReachesTheChat() throws Exception {
        assertTrue(AppRun.texts(deck.getSelectedView()).contains("Hugo Lind"));

        // The person on the first card has already said yes, so this interest makes a match and
        // the match dialog appears.
        answerTopCard(R.id.card_interested_button);
        AppRun.until(() -> match() != null && match().getView() != null);
        assertTrue(AppRun.texts(match().getView()).contains("You and Hugo Lind want to meet."));
        TextView message = match().getView().findViewById(R.id.dialog_match_suggested_tv);
        message.setText("Coffee at the cafe, Hugo?");
        AppRun.tap(match().getView().findViewById(R.id.dialog_fragment_match_message_btn));

        // The dialog closes once the message is sent; the chat and connection are only read after
        // that, so the post has landed on the server.
        AppRun.until(() -> match() == null);
        // The first stored message must be the edited text set above, not the suggested one the
        // dialog showed.
        assertEquals("Coffee at the cafe, Hugo?", api().getChatMessages(1202).execute().body().data.get(0).getMessage());
        assertEquals(Connection.STATUS.CONNECTED, api().getConnectionToUser(1202).execute().body().data.getStatus());
    }

    @Test
    public void aMatchWithSomeoneWhoCanMeetOffersAMeetingRequest() throws Exception {
        answerTopCard(R.id.card_interested_button);
        // Waits until the request button is actually shown, not just until the dialog has a view,
        // before tapping it.
        AppRun.until(() -> match() != null && match().getView() != null
                && match().getView().findViewById(R.id.dialog_fragment_match_request_meeting_btn).isShown());
        AppRun.tap(match().getView().findViewById(R.id.dialog_fragment_match_request_meeting_btn));

        AppRun.until(() -> main.getFragmentOnTop() instanceof CreateMeetingFragment);
        assertNull(match());
        // The meeting screen receives the matched user as the serializable "user" argument.
        assertEquals("Hugo Lind", ((User) main.getFragmentOnTop().getArguments().getSerializable("user")).getName());
    }

    @Test
    public void skipsAndInterestsAreStoredAndTheLastCardLeavesTheWayToAnotherEvent() throws Exception {
        // In this fixture three answers empty the deck: skip, interested, skip leaves two people
        // skipped and one marked interested.
        answerTopCard(R.id.card_skip_button);
        answerTopCard(R.id.card_interested_button);
        answerTopCard(R.id.card_skip_button);

        // The empty panel stands in for the deck once the last card is answered, and offers a
        // button to switch event.
        AppRun.until(() -> main.findViewById(R.id.fragment_swipe_empty_ll).getVisibility() == View.VISIBLE);
        assertNull(match());
        assertEquals("Switch event", ((TextView) main.findViewById(R.id.fragment_swipe_switch_btn)).getText().toString());
        // Polls the server until both skips are stored before comparing their order and names.
        AppRun.until(() -> names("skipped").size() == 2);
        assertEquals(Arrays.asList("Hugo Lind", "Lumen Lights"), names("skipped"));
        assertEquals(Arrays.asList("Ines Vidal"), names("interested"));
        // An interest alone makes no match, so the stored match list stays empty.
        assertTrue(api().getMatches2(1201).execute().body().data.isEmpty());
    }

    @Test
    public void aCardLeftOnTopWhenTheDeckReloadsIsAnsweredOnceAndTheNextPersonFollows() throws Exception {
        // a returning user: the deck saved at the last session shows at start, then the fresh one lands
        AppRun.closeAll();
        // Restarting without a token opens the app again after the sign-in made in setUp.
        main = (MainFragmentActivity) AppRun.start();
        deck = main.findViewById(R.id.fragment_swipe_sfav);
        AppRun.until(() -> deck.getSelectedView() != null);
        // Lets the fresh deck replace the saved one before answering, so the skip lands on the
        // card that stays on top.
        AppRun.settle();
        answerTopCard(R.id.card_skip_button);
        assertTrue(AppRun.texts(deck.getSelectedView()).contains("Ines Vidal"));
        // Only one skip is stored, so the reload did not answer the same card twice.
        assertEquals(Arrays.asList("Hugo Lind"), names("skipped"));

        // Interested on the top card's profile reloads the deck; back on it, the next person is on top
        View card = deck.getSelectedView();
        // A down and an up at the same point 50 ms apart make a tap rather than a swipe, which
        // opens the card's profile.
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment && main.getFragmentOnTop().getView() != null
                && AppRun.texts(main.getFragmentOnTop().getView()).contains("Trend researcher"));
        AppRun.tap(main.getFragmentOnTop().getView().findViewById(R.id.card_interested_button));
        AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);
        AppRun.settle();
        // Waits for a drawn frame so that deck.getSelectedView() is the card shown after the
        // reload.
        AppRun.untilDrawn(() -> true);
        // The card after the answered one is now on top, with nobody skipped over or repeated.
        assertTrue(AppRun.texts(deck.getSelectedView()).contains("Lumen Lights"));
        assertEquals(Arrays.asList("Ines Vidal"), names("interested"));
    }

    /**
     * Taps the given button on the top card, then advances the main looper clock by one second so
     * that work delayed after the tap has run before the caller goes on.
     */
    private void answerTopCard(int button) {
        AppRun.tap(deck.getSelectedView().findViewById(button));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Goes through the app's own Retrofit singleton, so these reads reach the same stub server the
     * app talks to.
     */
    private static ApiEndpoints api() {
        return RetrofitApi.getInstance().getApiInterface();
    }

    /**
     * Null when no match dialog has been added; the dialog is looked up by the full name of its
     * class, used as its tag.
     */
    private DialogFragment match() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SwipeMatchDialogFragment.class.getName());
    }

    /**
     * Returns the names in one stored answer list, such as "skipped" or "interested", in the order
     * the server sends them. An IOException is rethrown unchecked so the method can be called
     * inside the until lambdas.
     */
    private static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        try {
            for (User user : api().getAnswers(1201, list).execute().body().data) {
                names.add(user.getName());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
