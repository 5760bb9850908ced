/*
 * Robolectric tests that send a Parse push broadcast to the app and check the notification it
 * posts and the screens it updates. The payload's "com.parse.Data" is JSON whose "extra" carries
 * the type and counts. The chat test adds the sender's message to the server's messages table
 * before pushing, then follows the notification's tap to the chat. The second test checks that a
 * push without "extra" posts nothing, while one whose "extra" has no type still does.
 */
package com.zenredor.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.chat.ChatFragment;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A legacy push as the device hands it to the app (OneSignal's delivery can't happen here). */
@RunWith(RobolectricTestRunner.class)
public class ParseReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void aChatPushPostsANotificationThatOpensTheChatAndUpdatesTheChatsAndTheScheduleTab() throws Exception {
        // Only this test resets the server; the other test makes no server calls of its own.
        StubServer.shared().reset();
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        // The schedule indicator starts hidden; the push's action_needed_meetings count must show
        // it.
        assertEquals(View.GONE, screen.findViewById(R.id.menu_schedule_indicator_v).getVisibility());
        AppRun.tap(screen.findViewById(R.id.menu_chats_tab));
        // Waits for the first chat load to finish, so the reload checked later comes from the
        // push.
        AppRun.until(() -> !App.data.getChatItems().isEmpty() && !((SwipeRefreshLayout) screen.findViewById(R.id.srl)).isRefreshing());
        // Ben's message, as the server stored it before pushing
        StubServer.shared().appTable("messages").add(JsonParser.parseString("{\"sender_id\": 2, \"receiver_id\": 1, "
                + "\"message\": \"Hello Anna\", \"created\": " + System.currentTimeMillis() / 1000 + ", \"read\": false}"));

        // setPackage limits the broadcast to this app's receiver.
        App.getInstance().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(App.getInstance().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\": \"Ben Okafor: Hello Anna\", \"extra\": {\"type\": \"chat\", "
                        + "\"from_user_id\": 2, \"unread_count\": 3, \"action_needed_meetings\": 1}}"));
        AppRun.until(() -> screen.findViewById(R.id.menu_schedule_indicator_v).getVisibility() == View.VISIBLE);
        // the chats shown are loaded again: Ben's conversation on top, unread
        AppRun.until(() -> !App.data.getChatItems().isEmpty() && "Hello Anna".equals(App.data.getChatItems().get(0).getLastMessage()));
        // Only the one new message counts as unread in the chat list.
        assertEquals(1, App.data.getChatItems().get(0).getNewMessagesCount());

        List<Notification> posted = shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Zenredor", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ben Okafor: Hello Anna", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's number is taken from unread_count.
        assertEquals(3, posted.get(0).number);

        // a tap starts the app at its launcher, which opens the chat with the sender
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The tap opens the launcher screen, which starts the main screen.
        MainFragmentActivity opened = (MainFragmentActivity) AppRun.open(AppRun.nextStarted(AppRun.open(tap)));
        AppRun.until(() -> opened.getFragmentOnTop() instanceof ChatFragment);
        assertTrue(AppRun.texts(opened.getFragmentOnTop().getView()).contains("Ben Okafor"));
    }

    @Test
    public void aPushWithoutExtraPostsNothingAndOneWithoutATypeStillPostsANotification() throws Exception {
        App.getInstance().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(App.getInstance().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\": \"Hi\"}"));
        // Settle lets the receiver finish before the notification count is checked.
        AppRun.settle();
        NotificationManager notifications = App.getInstance().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        App.getInstance().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(App.getInstance().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\": \"Hi\", \"extra\": {\"unread_count\": 1}}"));
        AppRun.settle();
        // Index 0 is this push's notification, since the first push posted none.
        assertEquals("Hi", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
