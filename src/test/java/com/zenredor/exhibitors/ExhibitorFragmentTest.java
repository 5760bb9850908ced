package com.zenredor.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ExhibitorFragmentTest {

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
    public void anExhibitorOfTheListShowsItsCardWithoutSwipeOrMeetingButtonsAndBackLeavesIt() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-anna");
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> main.findViewById(R.id.fragment_more_community_rv) != null
                && AppRun.texts(main.findViewById(R.id.fragment_more_community_rv)).contains("Exhibitors"));
        AppRun.tap(AppRun.row(main.findViewById(R.id.fragment_more_community_rv), "Exhibitors"));
        AppRun.until(() -> main.getFragmentOnTop().getView() != null && main.getFragmentOnTop().getView().findViewById(R.id.attendee_list_rv) != null
                && AppRun.texts(main.getFragmentOnTop().getView().findViewById(R.id.attendee_list_rv)).contains("Lumen Lights"));
        RecyclerView list = main.getFragmentOnTop().getView().findViewById(R.id.attendee_list_rv);
        AppRun.tap(AppRun.row(list, "Lumen Lights").findViewById(R.id.item_expanded_list_fl));

        AppRun.until(() -> main.getFragmentOnTop() instanceof ExhibitorFragment && main.getFragmentOnTop().getView() != null
                && AppRun.texts(main.getFragmentOnTop().getView()).contains("Booth A1"));
        View exhibitor = main.getFragmentOnTop().getView();
        assertEquals("Exhibitor: Lumen Lights", ((TextView) exhibitor.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(AppRun.texts(exhibitor).containsAll(Arrays.asList("Lumen Lights", "Lamps and fittings")));
        assertFalse(exhibitor.findViewById(R.id.card_buttons_main_ll).isShown());
        assertFalse(exhibitor.findViewById(R.id.card_request_meeting_btn).isShown());

        AppRun.tap(exhibitor.findViewById(R.id.toolbar_back_arrow_ll));
        AppRun.until(() -> !(main.getFragmentOnTop() instanceof ExhibitorFragment));
    }
}
