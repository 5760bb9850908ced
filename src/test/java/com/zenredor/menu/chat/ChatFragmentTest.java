/*
 * Checks that a chat message which cannot be sent is kept, running the app under Robolectric
 * against one StubServer shared by the class. The test opens Carla Diaz's conversation from the
 * chats tab, stops the server, taps send and waits for a toast. It then checks that the field, the
 * send button, the shown list and the server's stored messages are all unchanged. Each test starts
 * from a reset server and closes the app afterwards.
 */
package com.zenredor.menu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // shared() is called here so the one server instance exists before any test runs.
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
    public void aMessageThatCannotBeSentStaysInTheFieldWithTheErrorShown() throws Exception {
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_chats_tab));
        RecyclerView list = screen.findViewById(R.id.fragment_chat_list_rv);
        AppRun.until(() -> list.getChildCount() > 0);
        AppRun.tap(AppRun.row(list, "Carla Diaz"));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ChatFragment);
        ListView messages = screen.findViewById(R.id.chat_messages_lv);
        // Four messages must be loaded before sending, so the later count of 4 shows that nothing
        // was appended.
        AppRun.until(() -> messages.getAdapter().getCount() == 4);

        EditText field = screen.findViewById(R.id.chat_message_et);
        field.setText("Are you there?");
        // Stopping the server makes the send fail. The finally block restarts it even if the wait
        // times out, so later tests still find it running.
        StubServer.shared().stop();
        try {
            AppRun.tap(screen.findViewById(R.id.chat_send_btn));
            AppRun.until(() -> ShadowToast.getLatestToast() != null);
        } finally {
            StubServer.shared().restart();
        }
        assertEquals("Are you there?", field.getText().toString());
        assertTrue(screen.findViewById(R.id.chat_send_btn).isEnabled());
        assertEquals(4, messages.getAdapter().getCount());
        // The server's stored messages for conversation 1301 are read after the restart; four
        // means the failed send stored nothing.
        assertEquals(4, RetrofitApi.getInstance().getApiInterface().getChatMessages(1301).execute().body().data.size());
    }
}
