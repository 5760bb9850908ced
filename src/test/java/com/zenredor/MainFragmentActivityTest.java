/*
 * Robolectric tests of the main screen driven against the stub server. They cover a chat push
 * notification and profile deep links, and the hand-over to login when no user is stored. They
 * also cover answers queued offline and sent on reconnect, logout when the server forgets the
 * token, the permission alert on a forbidden call, and the referral dialog after a return to the
 * foreground. The server handle is taken once per class and reset before each test, and
 * AppRun.closeAll runs after each. The helpers answer and user read the server's tables directly,
 * so tests can check or change what the server holds.
 */
package com.zenredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.activities.GripLoginPassActivity;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.chat.ChatFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.communities.JoinedCommunityReferralFragment;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    /**
     * Set once in startServer; answer and user read its tables.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so screens opened through AppRun do not
        // reach the next test.
        AppRun.closeAll();
    }

    @Test
    public void aTappedChatPushOpensTheChatOverTheChatsTabAndBackLeavesOnTheSecondPress() throws Exception {
        AppRun.signIn("token-greta");
        // The intent mimics what the Parse push receiver gets: a chat from user 1205, an id the
        // test reuses below to look up the posted notification.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(App.getInstance().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\": \"Jonas: hello\", \"extra\": {\"type\": \"chat\", \"from_user_id\": 1205}}");
        App.getInstance().sendBroadcast(push);
        AppRun.until(() -> true);
        NotificationManager notifications = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under id 1205, the sender's user id; its content intent is
        // what a tap on it would start.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(1205).contentIntent).getSavedIntent();

        MainFragmentActivity main = (MainFragmentActivity) AppRun.start(tapped);
        AppRun.until(() -> main.getFragmentOnTop() instanceof ChatFragment
                && "Jonas Falk".equals(((TextView) main.findViewById(R.id.chat_title_tv)).getText().toString()));
        assertTrue(main.findViewById(R.id.menu_chats_tab).isSelected());

        // First back closes the chat and returns to the menu; the second only shows the toast and
        // starts nothing.
        main.onBackPressed();
        AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);
        main.onBackPressed();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Third back starts the home screen, which is how the app is left.
        main.onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(main).getNextStartedActivity().getCategories().iterator().next());
    }

    @Test
    public void aProfileLinkOpensTheProfileAndABrokenOneLeavesTheMenu() throws Exception {
        AppRun.signIn("token-greta");
        // The branch_data extra carries the deep link; user 1204 exists on the server, and its
        // profile text is what the wait below looks for.
        Intent link = new Intent(App.getInstance(), LauncherMainActivity.class).putExtra("branch_data", "{\"userid\": \"1204\"}");
        MainFragmentActivity main = (MainFragmentActivity) AppRun.start(link);
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment && main.getFragmentOnTop().getView() != null
                && AppRun.texts(main.getFragmentOnTop().getView()).contains("Lamps for shops and homes"));
        // The first main screen is closed before the second link is started, so the second start
        // begins without it.
        AppRun.closeAll();

        // A userid that is not a number cannot be opened as a profile, so the main screen is
        // expected to stay on its menu.
        MainFragmentActivity menu = (MainFragmentActivity) AppRun.start(
                new Intent(App.getInstance(), LauncherMainActivity.class).putExtra("branch_data", "{\"userid\": \"Lumen\"}"));
        AppRun.until(() -> menu.getFragmentOnTop() != null);
        assertTrue(menu.getFragmentOnTop() instanceof MenuFragment);
    }

    @Test
    public void withoutAUserTheMainScreenHandsOverToTheLoginScreenWithItsExtras() throws Exception {
        // A first start: the texts are loaded, no user is stored.
        AppRun.start();
        // Opened directly with no stored user, so the main screen finishes and passes its
        // branch_data on to the login screen.
        MainFragmentActivity main = AppRun.open(new Intent(App.getInstance(), MainFragmentActivity.class).putExtra("branch_data", "{\"userid\": \"1204\"}"));

        assertTrue(main.isFinishing());
        Intent login = null;
        // Drains every intent the main screen started and keeps the last one aimed at the login
        // screen, since other screens may be started around it.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            login = GripLoginPassActivity.class.getName().equals(started.getComponent().getClassName()) ? started : login;
        }
        assertEquals("{\"userid\": \"1204\"}", login.getStringExtra("branch_data"));
    }

    @Test
    public void answersGivenOfflineAreSentWhenTheConnectionReturns() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-greta");
        SwipeFlingAdapterView deck = main.findViewById(R.id.fragment_swipe_sfav);
        AppRun.until(() -> deck.getSelectedView() != null);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the skip below is queued
        // rather than sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AppRun.tap(deck.getSelectedView().findViewById(R.id.card_skip_button));
        // Runs the main looper one second ahead, so that work the tap posts with a delay gets to
        // run.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.until(() -> App.data.getAnswerQueued().size() == 1);
        // Nothing has reached the server yet: no answer row exists for user 1201 and thing 1202.
        assertNull(answer(1201, 1202));

        // A connected wifi network is restored and CONNECTIVITY_ACTION broadcast; the queue is
        // expected to empty and the skip to be stored as "no".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        AppRun.until(() -> App.data.getAnswerQueued().isEmpty());
        assertEquals("no", answer(1201, 1202));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutToTheLauncherKeepingTheTexts() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-greta");
        SwipeFlingAdapterView deck = main.findViewById(R.id.fragment_swipe_sfav);
        AppRun.until(() -> deck.getSelectedView() != null);
        // Removing access_token from user 1201's row on the object the table returns leaves the
        // server unaware of the app's token, so the next call is refused.
        user(1201).remove("access_token");

        AppRun.tap(deck.getSelectedView().findViewById(R.id.card_skip_button));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // On the refused token the app goes back to the launcher and clears the user and the
        // ACCESS_TOKEN pref, but the loaded translation survives.
        assertEquals(LauncherMainActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(App.data.getUser());
        assertFalse(App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"));
        assertEquals("Skip", App.data.getTranslation().swipeScreenCardSkip);
    }

    @Test
    public void aCallTheServerForbidsShowsThePermissionAlert() throws Exception {
        // Kai's current event is one that he is no member of.
        AppRun.startSignedIn("token-kai");

        // The alert comes up only after the event call is answered, so the test waits for it
        // before reading its message.
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You do not have permission to do this.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aReferralLinkAfterTheAppCameBackToTheForegroundShowsItsEventOnce() throws Exception {
        AppRun.signIn("token-carla-15");
        // Opening the launcher with a stored session gives the intent for the main screen, which
        // is then built on its own controller so its lifecycle can be driven step by step.
        Intent launched = AppRun.nextStarted(AppRun.open(new Intent(App.getInstance(), LauncherMainActivity.class)));
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, launched).setup();
        try {
            // Pause, stop, restart and resume act out the app going to the background and coming
            // back before the referral arrives.
            main.pause().stop().restart().resume();
            // The community to show is set before the broadcast that asks for the dialog.
            App.getInstance().firstCommunityToOpen = 1502;
            LocalBroadcastManager.getInstance(main.get()).sendBroadcast(new Intent("OPEN_REFERRAL_DIALOG"));
            AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof JoinedCommunityReferralFragment);
            // settle gives any second dialog the chance to appear, so the count below can prove
            // the dialog is shown exactly once.
            AppRun.settle();
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof JoinedCommunityReferralFragment).count());
        } finally {
            // In finally so the screen is torn down even when an assertion fails.
            main.pause().stop().destroy();
        }
    }

    /** The answer that the user gave the thing in the event 1201, as the server keeps it; null for none. */
    private static String answer(long userId, long thingId) {
        // Linear scan of the answers table; the container id is fixed at 1201 rather than passed
        // in, and the first row matching all three ids is the one returned.
        for (JsonElement row : server.appTable("answers")) {
            JsonObject answer = row.getAsJsonObject();
            if (answer.get("container_id").getAsLong() == 1201 && answer.get("user_id").getAsLong() == userId
                    && answer.get("thing_id").getAsLong() == thingId) {
                // The stored answer as text, for example "no" for a skipped card.
                return answer.get("answer").getAsString();
            }
        }
        return null;
    }

    private static JsonObject user(long id) {
        // Returns the table's row object itself, which is what lets a caller change the server's
        // data by changing it.
        for (JsonElement row : server.appTable("users")) {
            if (row.getAsJsonObject().get("id").getAsLong() == id) {
                return row.getAsJsonObject();
            }
        }
        // A missing id fails the calling test with that id in the message.
        throw new AssertionError("no user " + id);
    }
}
