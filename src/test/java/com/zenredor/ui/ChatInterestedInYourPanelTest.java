/*
 * A Robolectric test of the panel in a chat that lets the user meet someone who is interested in
 * them. It reaches the chat from the home feed's "Interested in you" row. A handshake is first
 * tapped offline, where the panel must offer its buttons again and the server must show no
 * connection. A second tap, made online, must show "Connected", with the server agreeing.
 */
package com.zenredor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.chat.ChatFragment;
import com.zenredor.menu.more.ListProfileFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatInterestedInYourPanelTest {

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
    public void someoneInterestedInYouGetsAHandshakeFromTheirChatOnceTheCallGoesThrough() throws Exception {
        // Greta is the user with one person interested in her.
        MainFragmentActivity main = AppRun.startSignedIn("token-greta");
        AppRun.tap(main.findViewById(R.id.menu_home_tab));
        AppRun.until(() -> main.findViewById(R.id.feeditems_container) != null
                && AppRun.texts(main.findViewById(R.id.feeditems_container)).contains("Interested in you"));
        AppRun.tap(AppRun.row(main.findViewById(R.id.feeditems_container), "Interested in you").findViewById(R.id.homefeed_item_button_container));
        // Waits until the list screen is on top and holds exactly one person.
        AppRun.until(() -> main.getFragmentOnTop() instanceof ListProfileFragment && ((ListView) main.findViewById(R.id.list_profile_lv)).getChildCount() == 1);
        shadowOf((ListView) main.findViewById(R.id.list_profile_lv)).performItemClick(0);

        AppRun.until(() -> main.getFragmentOnTop() instanceof ChatFragment && main.findViewById(R.id.chat_interested_panel).isShown());
        View panel = main.findViewById(R.id.chat_interested_panel);
        assertEquals("Hugo wants to meet you", ((TextView) panel.findViewById(R.id.connect_title)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connection() can switch the network back on.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network the handshake fails, and the panel shows its buttons again.
        AppRun.tap(panel.findViewById(R.id.button_handshake));
        AppRun.until(() -> panel.findViewById(R.id.buttons_container).isShown());
        // connection() restores the network, so the second tap below is made online.
        assertEquals(Connection.STATUS.NONE, connection(connectivity, network));

        AppRun.tap(panel.findViewById(R.id.button_handshake));
        AppRun.until(() -> panel.findViewById(R.id.status_text).isShown());
        // On success the panel replaces its buttons with this status text.
        assertEquals("Connected", ((TextView) panel.findViewById(R.id.status_text)).getText().toString());
        assertEquals(Connection.STATUS.CONNECTED, connection(connectivity, network));
    }

    /** How the user stands with Hugo, as the server tells it (with the network back on). */
    private static Connection.STATUS connection(ConnectivityManager connectivity, NetworkInfo network) throws Exception {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A synchronous call through the app's own Retrofit interface, for the user Hugo, id 1202,
        // reading the status from the response body.
        return RetrofitApi.getInstance().getApiInterface().getConnectionToUser(1202).execute().body().data.getStatus();
    }
}
