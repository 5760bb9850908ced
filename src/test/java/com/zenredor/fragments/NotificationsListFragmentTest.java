/*
 * Opens the Alerts tab as Anna and checks the two notifications the stub server returns, then taps
 * each one. A meeting request switches to the schedule tab and sets the notification's action flag
 * on the server. An event link opens TileButtonWebviewFragment, titled like the notification and
 * loading a file address. The notifications helper reads the server's list synchronously, so the
 * flag can be checked directly.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Notification;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The inbox of the Alerts tab, from the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void aTappedNotificationIsActionedOnTheServerAndOpensItsPage() throws Exception {
        // Reset inside the test, since the class has no @Before method.
        StubServer.shared().reset();
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_notifications_tab));
        // The list is created and filled asynchronously, so the test waits until it exists and has
        // both rows.
        AppRun.until(() -> screen.findViewById(R.id.notifications_list_rv) != null
                && ((RecyclerView) screen.findViewById(R.id.notifications_list_rv)).getChildCount() == 2);
        RecyclerView rows = screen.findViewById(R.id.notifications_list_rv);
        assertEquals("Ben Okafor asked you for a meeting", AppRun.texts(rows.getChildAt(0)).get(0));
        assertEquals("The programme of the fair is online", AppRun.texts(rows.getChildAt(1)).get(0));
        // Before any tap, the first notification is not yet actioned.
        assertFalse(notifications().get(0).isActionFlag());

        // a meeting request: the schedule opens
        AppRun.tap(rows.getChildAt(0));
        AppRun.until(() -> screen.findViewById(R.id.menu_schedule_tab).isSelected());
        // The flag is set on the server after the tap, so the test polls the server until it is
        // true.
        AppRun.until(() -> notifications().get(0).isActionFlag());

        // a link of the event: its page in the in-app web view
        AppRun.tap(screen.findViewById(R.id.menu_notifications_tab));
        // The same RecyclerView is used after returning to the tab; the second row must be shown
        // before it is tapped.
        AppRun.until(() -> rows.getChildCount() == 2 && rows.getChildAt(1).isShown());
        AppRun.tap(rows.getChildAt(1));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof TileButtonWebviewFragment);
        assertEquals("The programme of the fair is online",
                AppRun.texts(screen.getFragmentOnTop().getView().findViewById(R.id.toolbar_title)).get(0));
        // Only the end of the loaded address is checked, against the file path.
        assertTrue(shadowOf((WebView) screen.getFragmentOnTop().getView().findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/files/programme.pdf"));
    }

    /**
     * Rethrows any failure of the call as an AssertionError, so callers, including the
     * AppRun.until condition, need not handle checked exceptions.
     */
    private static List<Notification> notifications() {
        try {
            return RetrofitApi.getInstance().getApiInterface().getNotifications().execute().body().data;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
