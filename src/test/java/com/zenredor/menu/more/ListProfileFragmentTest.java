/*
 * Checks the Interested list of the More tab from answer to profile. A signed-in session first
 * posts a yes answer through the same API call the swipe sends. The test then opens More, taps the
 * Interested entry, and waits for the list fragment to hold exactly one row. Tapping that row must
 * push the profile popup, which the test polls until the server's data has filled it in. The
 * shared server is created once for the class and reset inside the test, and every opened screen
 * is closed after it.
 */
package com.zenredor.menu.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.retrofit.RetrofitApi;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The lists of More, built by the server from the stored answers. */
@RunWith(RobolectricTestRunner.class)
public class ListProfileFragmentTest {

    /**
     * The returned server is discarded; the call only makes sure the shared instance exists before
     * any test runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void theInterestedListShowsWhomIAnsweredYesAndARowOpensTheProfile() throws Exception {
        // Reset before signing in, so the list holds only the answer posted below and the row
        // count of one is exact.
        StubServer.shared().reset();
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        // Anna's yes to Ben in the event, as her swipe sends it
        assertEquals(200, RetrofitApi.getInstance().getApiInterface().postAnswer(1, "yes", 2).execute().code());

        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.fragment_more_rec_interested_fl) != null);
        AppRun.tap(screen.findViewById(R.id.fragment_more_rec_interested_fl));
        // Both conditions are polled together because the fragment is on top before its rows
        // arrive from the server.
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ListProfileFragment
                && ((ListView) screen.findViewById(R.id.list_profile_lv)).getChildCount() == 1);
        // The texts come in view order: the back label, the list title, then the single row.
        assertEquals(Arrays.asList("Back", "Interested", "Ben Okafor"), AppRun.texts(screen.getFragmentOnTop().getView()));

        // Position 0 is the only row, the person answered yes to above.
        shadowOf((ListView) screen.findViewById(R.id.list_profile_lv)).performItemClick(0);
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ThingPopupFragment);
        AppRun.until(() -> AppRun.texts(screen.getFragmentOnTop().getView()).contains("Sales at Lumen Lights"));
        assertTrue(AppRun.texts(screen.getFragmentOnTop().getView()).contains("Ben Okafor"));
    }
}
