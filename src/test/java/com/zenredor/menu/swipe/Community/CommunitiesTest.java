package com.zenredor.menu.swipe.Community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.retrofit.ApiEndpoints;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Container;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Events: switching, discovering, searching, joining (J26) and joining with a code (J27). */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest {

    private MainFragmentActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        main = AppRun.startSignedIn("token-carla-15");
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.tap(main.findViewById(R.id.switch_event_container));
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    private View top() {
        return main.getFragmentOnTop().getView();
    }

    private static ApiEndpoints api() {
        return RetrofitApi.getInstance().getApiInterface();
    }

    /** Taps the join or swipe button of the event's row in the list. */
    private void tapEvent(int list, String name) throws Exception {
        ListView rows = top().findViewById(list);
        AppRun.untilDrawn(() -> AppRun.texts(rows).contains(name));
        AppRun.tap(AppRun.row(rows, name).findViewById(R.id.list_item_community_toggle_tb));
    }

    private void untilTheDeckShows(String name) throws Exception {
        SwipeFlingAdapterView deck = main.findViewById(R.id.fragment_swipe_sfav);
        AppRun.untilDrawn(() -> deck.getSelectedView() != null && AppRun.texts(deck.getSelectedView()).contains(name));
    }

    private static List<String> joinedEvents() throws Exception {
        List<String> names = new ArrayList<>();
        for (Container container : api().getContainers().execute().body().data) {
            names.add(container.getName());
        }
        return names;
    }

    @Test
    public void switchingToAJoinedEventAndJoiningADiscoveredOneMoveTheDeckThere() throws Exception {
        AppRun.untilDrawn(() -> top().findViewById(R.id.community_overlay_joined_btn).getVisibility() == View.VISIBLE);
        AppRun.tap(top().findViewById(R.id.community_overlay_joined_btn));
        tapEvent(R.id.community_overlay_joined_lv, "Founders Circle");
        untilTheDeckShows("Dan Lindqvist");

        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        AppRun.tap(main.findViewById(R.id.switch_event_container));
        AppRun.tap(top().findViewById(R.id.community_overlay_discover_btn));
        tapEvent(R.id.community_overlay_discover_lv, "Lumen Expo");
        untilTheDeckShows("Fiona Hale");
        assertTrue(joinedEvents().contains("Lumen Expo"));
        assertEquals(1502, api().getMeCall().execute().body().data.getCurrentContainerId());
    }
}
