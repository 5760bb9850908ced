/*
 * Makes the device go offline and back online by setting the shadow ConnectivityManager's active
 * network and broadcasting CONNECTIVITY_ACTION. The first test checks the More tab's banner, the
 * retry screen opened for a web page while offline, and the page reload after a retry. The second
 * checks that an answer given offline is queued in App.data and reaches the server once the
 * network returns. Each test starts from a reset server and a fresh sign-in as Anna.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.NoConnectionActivity;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.User;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** What the screens do while the device is offline. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentNewTest {

    /**
     * The signed-in main screen of the current test, set in signIn.
     */
    private MainFragmentActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Before
    public void signIn() throws Exception {
        StubServer.shared().reset();
        screen = AppRun.startSignedIn("token-anna");
    }

    @Test
    public void theBannerFollowsTheNetworkAndTheRetryScreenLoadsThePageAgain() throws Exception {
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        // MoreFragment.getInstance() is one shared instance, so the test also requires that its
        // activity is this test's screen.
        AppRun.until(() -> MoreFragment.getInstance().getView() != null && MoreFragment.getInstance().getActivity() == screen);
        View more = MoreFragment.getInstance().getView();
        assertEquals(View.GONE, more.findViewById(R.id.no_connection_container).getVisibility());

        network(false);
        AppRun.until(() -> more.findViewById(R.id.no_connection_container).getVisibility() == View.VISIBLE);
        assertEquals("No connection", AppRun.texts(more.findViewById(R.id.no_connection_container)).get(0));

        // a web page opened offline sends the user to the retry screen
        AppRun.tap(screen.findViewById(R.id.fragment_more_user_feedback_fl));
        // Kept so the retry screen's result can be handed back with this same intent.
        Intent retryScreen = AppRun.nextStarted(screen);
        NoConnectionActivity noConnection = AppRun.open(retryScreen);
        assertEquals("No internet connection", AppRun.texts(noConnection.findViewById(R.id.toolbar_title)).get(0));
        // The web view fragment stays on top of the main screen while the retry screen covers it.
        WebView page = screen.getFragmentOnTop().getView().findViewById(R.id.webview);
        // Calls the client's URL hook directly, as a tap on a link would; the final check expects
        // the form's base address to be loaded, not this page-2 address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://feedback.example/to/form/page-2");

        network(true);
        // The banner's text must contain "Back" once the network returns.
        AppRun.until(() -> AppRun.texts(more.findViewById(R.id.no_connection_container)).contains("Back"));
        AppRun.tap(noConnection.findViewById(R.id.try_again_button));
        // The retry screen's result code is passed to the main screen by hand through the shadow
        // activity.
        shadowOf(screen).receiveResult(retryScreen, shadowOf(noConnection).getResultCode(), null);
        assertTrue(screen.getFragmentOnTop() instanceof TileButtonWebviewFragment);
        assertEquals("https://feedback.example/to/form", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anAnswerGivenOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        AppRun.until(() -> screen.findViewById(R.id.card_interested_button) != null);
        // The name of the first match is noted, to be compared with what the server records.
        String onTop = App.data.getUserMatches().get(0).getName();
        network(false);
        AppRun.tap(screen.findViewById(R.id.card_interested_button));
        // Tapping interested while offline queues exactly one answer in App.data.
        AppRun.until(() -> App.data.getAnswerQueued().size() == 1);

        network(true);
        // Once the queue is empty, the server must hold exactly one interested user: the one noted
        // before.
        AppRun.until(() -> App.data.getAnswerQueued().isEmpty());
        assertEquals(1, interested().size());
        assertEquals(onTop, interested().get(0).getName());
    }

    /** The device's network goes or comes back, as the system tells the app. */
    private static void network(boolean connected) {
        // Builds a Wi-Fi NetworkInfo, subtype 0 and marked available, whose detailed state and
        // state are both connected or both disconnected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The active network and the broadcast carry the same info, so code that reads either one
        // sees the same state.
        shadowOf(App.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
    }

    /** Anna's "interested" list on the server. */
    private static List<User> interested() throws Exception {
        // A synchronous call; the list is the data field of the response body.
        return RetrofitApi.getInstance().getApiInterface().getAnswers(1, "interested").execute().body().data;
    }
}
