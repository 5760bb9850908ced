/*
 * Checks the chats tab end to end against a StubServer that is reset before each test. It covers
 * the list's order, texts and unread badge, opening a conversation, sending from it, and what the
 * server and a refreshed list show afterwards. Each test signs in with a token, taps the chats tab
 * and waits on the RecyclerView or ListView with AppRun.until. It then reads texts back through
 * AppRun.texts, or asks the server directly through RetrofitApi. Refreshes are started by calling
 * ChatListFragment.getInstance().onRefresh() rather than by a pull gesture.
 */
package com.zenredor.menu.chat.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.chat.ChatFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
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
    public void aConversationOpenedFromTheListShowsItsMessagesSendsANewOneAndClearsTheUnreadBadge() throws Exception {
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        View badge = screen.findViewById(R.id.menu_chats_indicator_v);
        // Anna starts with unread messages, so the chats tab's badge is visible before anything is
        // opened.
        assertEquals(View.VISIBLE, badge.getVisibility());

        AppRun.tap(screen.findViewById(R.id.menu_chats_tab));
        RecyclerView list = screen.findViewById(R.id.fragment_chat_list_rv);
        AppRun.until(() -> list.getChildCount() > 1);
        // A row gives its name, last message, date and, only when something is unread, a count.
        // Carla's row has "2", so Ben's name is the fifth text.
        assertEquals(Arrays.asList("Carla Diaz", "I am at stand B12.", "14 Mar", "2", "Ben Okafor", "See you at the fair, Ben.", "12 Mar"),
                AppRun.texts(list).subList(0, 7));

        AppRun.tap(AppRun.row(list, "Carla Diaz"));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ChatFragment);
        // Opening Carla's conversation, the one with unread messages, hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        ListView messages = screen.findViewById(R.id.chat_messages_lv);
        AppRun.until(() -> messages.getChildCount() == 4);
        // subList(1, 6) skips the chat view's first text. It then expects the partner's name
        // followed by the four messages, oldest first.
        assertEquals(Arrays.asList("Carla Diaz", "Hi Anna, are you at the fair?", "Yes, all week.", "Great, let us talk about lamps.", "I am at stand B12."),
                AppRun.texts(screen.getFragmentOnTop().getView()).subList(1, 6));

        ((EditText) screen.findViewById(R.id.chat_message_et)).setText("See you at B12 at three.");
        AppRun.tap(screen.findViewById(R.id.chat_send_btn));
        // The wait covers the last visible position as well as the count, so the new row is laid
        // out and in view before getChildAt reads it.
        AppRun.until(() -> messages.getAdapter().getCount() == 5 && messages.getLastVisiblePosition() == 4);
        View sent = messages.getChildAt(messages.getChildCount() - 1);
        assertEquals(Arrays.asList("See you at B12 at three."), AppRun.texts(sent));
        // A message the user sent is drawn in the row's right-hand frame.
        assertEquals(View.VISIBLE, sent.findViewById(R.id.list_item_chat_message_right_fl).getVisibility());
        // A successful send empties the field, unlike the failed send in ChatFragmentTest.
        assertEquals("", ((EditText) screen.findViewById(R.id.chat_message_et)).getText().toString());

        // stored and read on the server: the list, loaded again, says so
        List<ChatMessage> stored = RetrofitApi.getInstance().getApiInterface().getChatMessages(1301).execute().body().data;
        // Index 4 is the fifth message, right after the four seeded ones.
        assertEquals("See you at B12 at three.", stored.get(4).getMessage());
        // getChatList is an Rx call here; toBlocking().first() waits for its first emission.
        // Carla's conversation is the first item of its data.
        ChatItem carla = RetrofitApi.getInstance().getApiInterface().getChatList(1).toBlocking().first().data.get(0);
        assertEquals("See you at B12 at three.", carla.getLastMessage());
        // The count is 0 because opening the conversation read Carla's messages, and the new one
        // is Anna's own.
        assertEquals(0, carla.getNewMessagesCount());
        screen.onBackPressed();
        AppRun.until(() -> screen.getFragmentOnTop() instanceof MenuFragment);
        // onRefresh is invoked directly. The refreshed first row must then show Anna's new message
        // as its last.
        ChatListFragment.getInstance().onRefresh();
        AppRun.until(() -> AppRun.texts(list).subList(0, 2).equals(Arrays.asList("Carla Diaz", "See you at B12 at three.")));
        // Carla's row no longer has a count, so index 2 is her date and Ben's texts start at index
        // 3.
        assertEquals(Arrays.asList("Ben Okafor", "See you at the fair, Ben.", "12 Mar"), AppRun.texts(list).subList(3, 6));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aFirstMessageToAConnectionShowsOnItsRowOnceTheListIsPulled() throws Exception {
        MainFragmentActivity screen = AppRun.startSignedIn("token-greta");
        AppRun.tap(screen.findViewById(R.id.menu_chats_tab));
        RecyclerView list = screen.findViewById(R.id.fragment_chat_list_rv);
        // Greta's list holds only Jonas Falk, with no last message, because nothing has been
        // written between them yet.
        AppRun.until(() -> AppRun.texts(list).equals(Arrays.asList("Jonas Falk")));
        AppRun.tap(AppRun.row(list, "Jonas Falk"));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ChatFragment);
        ((EditText) screen.findViewById(R.id.chat_message_et)).setText("Hello Jonas.");
        AppRun.tap(screen.findViewById(R.id.chat_send_btn));
        // settle lets the send finish before the screen is left. Only then does the refresh show
        // the message under Jonas's name.
        AppRun.settle();
        screen.onBackPressed();

        ChatListFragment.getInstance().onRefresh();
        AppRun.until(() -> AppRun.texts(list).size() > 1);
        assertEquals(Arrays.asList("Jonas Falk", "Hello Jonas."), AppRun.texts(list).subList(0, 2));
    }

    @Test
    public void theListSearchesOnTheServerLoadsTheNextPageAtItsEndAndShowsNewMessagesOnAPull() throws Exception {
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        View badge = screen.findViewById(R.id.menu_chats_indicator_v);
        AppRun.tap(screen.findViewById(R.id.menu_chats_tab));
        RecyclerView list = screen.findViewById(R.id.fragment_chat_list_rv);
        // The first page holds ten conversations.
        AppRun.until(() -> list.getAdapter().getItemCount() == 10);

        ((EditText) screen.findViewById(R.id.chat_list_search_et)).setText("MIRA");
        // The query in capitals still narrows the list to one conversation, Mira Strand's.
        AppRun.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Mira Strand", "Nice to meet you, Anna."), AppRun.texts(list).subList(0, 2));
        // a found conversation with nothing unread leaves Carla's unread messages counted
        AppRun.tap(AppRun.row(list, "Mira Strand"));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ChatFragment);
        assertEquals(View.VISIBLE, badge.getVisibility());
        screen.onBackPressed();
        AppRun.tap(screen.findViewById(R.id.search_clear_button));
        // Clearing the search brings back the first page of ten.
        AppRun.until(() -> list.getAdapter().getItemCount() == 10);

        // Scrolling far past the end loads the next page, which adds one conversation: Eva Lund at
        // index 10.
        list.scrollBy(0, 5000);
        AppRun.until(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Eva Lund", ((ChatListAdapter) list.getAdapter()).getItem(10).getName());
        // Loading another page leaves the badge as it was.
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Ben writes; a pull on the list shows it first, with its count
        new OkHttpClient().newCall(new Request.Builder().url(StubServer.shared().url() + "/1/chat/1/messages").header("X-Authorization", "token-ben")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"message\": \"Coffee at ten?\"}")).build()).execute();
        list.scrollToPosition(0);
        // what the pulled layout calls once its spinner's animation ends (it runs only as a screen is drawn)
        ChatListFragment.getInstance().onRefresh();
        // After the refresh the list is back to one page of ten, with Ben's conversation on top
        // showing his new message.
        AppRun.until(() -> list.getAdapter().getItemCount() == 10 && AppRun.texts(list).get(1).equals("Coffee at ten?"));
        // Index 3 is the unread count, which follows the name, message and date.
        assertEquals(Arrays.asList("Ben Okafor", "1"), Arrays.asList(AppRun.texts(list).get(0), AppRun.texts(list).get(3)));
    }
}
