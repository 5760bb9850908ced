package com.zenredor.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.exhibitors.ExhibitorFragment;
import com.zenredor.profile.ThingPopupFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The lists behind the seeded event's tiles (stubs/server seed-app-lists.json), opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ListExpandedFragmentTest {

    private MainFragmentActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        screen = AppRun.startSignedIn("token-anna");
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    private RecyclerView openTile(String tile, String firstRow) throws Exception {
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.fragment_more_community_rv) != null
                && AppRun.texts(screen.findViewById(R.id.fragment_more_community_rv)).contains(tile));
        AppRun.tap(AppRun.row(screen.findViewById(R.id.fragment_more_community_rv), tile));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ListExpandedFragment);
        RecyclerView list = screen.getFragmentOnTop().getView().findViewById(R.id.attendee_list_rv);
        AppRun.until(() -> AppRun.texts(list).contains(firstRow));
        return list;
    }

    private static String header(RecyclerView list, int position) {
        View header = ((StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0)).getHeaderView(list, position);
        return ((TextView) header.findViewById(R.id.item_header_text_tv)).getText().toString();
    }

    @Test
    public void theAttendeesShowFeaturedFirstThenAToZAndARowOpensTheProfile() throws Exception {
        RecyclerView list = openTile("Attendees", "Adam Berg");

        assertEquals(Arrays.asList("Zoe Quint", "Featured", "Buyer at Quint Retail", "Adam Berg", "Shop owner", "Anna Berg",
                "Buyer at Nordic Goods", "Bea Hansen", "Architect"), AppRun.texts(list).subList(0, 9));
        assertEquals("A", header(list, 1));
        assertEquals("B", header(list, 3));

        AppRun.tap(AppRun.row(list, "Bea Hansen").findViewById(R.id.item_expanded_list_fl));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ThingPopupFragment
                && AppRun.texts(screen.getFragmentOnTop().getView()).contains("Bea Hansen"));
    }
}
