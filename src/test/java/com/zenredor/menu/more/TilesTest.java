/*
 * Checks the current event's tiles on the More tab and the screens they open. Before each test the
 * server is reset, a member of several events signs in and opens More, and the app settles so the
 * tiles come from the event the tab fetched. tapTile waits for a tile by its label in the tiles
 * RecyclerView and taps it. top() returns the view of whatever fragment is on top. The tests go
 * through Attendees, Sponsors, Venue and Programme, then check the member search, clearing the
 * search, and the keyboard's search key.
 */
package com.zenredor.menu.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.communities.AttendeeSummaryActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The current event's tiles on the More tab. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    /**
     * The signed-in main screen, replaced before each test.
     */
    private MainFragmentActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        // This account is a member of several events, unlike the one used on the More tests, so
        // the tiles depend on which event the tab fetched.
        main = AppRun.startSignedIn("token-carla-15");
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        // The tiles of the event that the tab fetches, not those of the event loaded before it.
        AppRun.settle();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * The view of the fragment on top; it throws if nothing is on top or the fragment has no view
     * yet.
     */
    private View top() {
        return main.getFragmentOnTop().getView();
    }

    private void tapTile(String name) throws Exception {
        RecyclerView tiles = main.findViewById(R.id.fragment_more_community_rv);
        // Tile rows exist only once the RecyclerView has laid them out, so the wait uses
        // untilDrawn before looking for the label.
        AppRun.untilDrawn(() -> AppRun.texts(tiles).contains(name));
        AppRun.tap(AppRun.row(tiles, name));
    }

    @Test
    public void eachTileOpensItsScreenWithTheServersData() throws Exception {
        tapTile("Attendees");
        AppRun.untilDrawn(() -> AppRun.texts(top()).contains("Dan Lindqvist"));
        assertTrue(AppRun.texts(top()).containsAll(Arrays.asList("Attendees", "Carla Moreno", "Fiona Hale")));

        // Back returns to More between tiles, so each tile is tapped from the same list.
        main.onBackPressed();
        tapTile("Sponsors");
        AppRun.untilDrawn(() -> AppRun.texts(top()).contains("Circle Labs"));
        ((ListView) top().findViewById(R.id.attendee_list_lv)).performItemClick(null, 0, 0);
        // The started intent is taken from the main screen and opened, so its views can be read.
        Activity summary = AppRun.open(AppRun.nextStarted(main));
        assertTrue(summary instanceof AttendeeSummaryActivity);
        assertEquals(Arrays.asList("Fold Studio", "Paper lamps folded by hand."), AppRun.texts(summary.findViewById(android.R.id.content)));

        main.onBackPressed();
        tapTile("Venue");
        WebView page = top().findViewById(R.id.webview);
        // The venue page is served by the shared server, so the expected URL is built from its
        // base URL.
        assertEquals(StubServer.shared().url() + "/files/venue.html", shadowOf(page).getLastLoadedUrl());

        main.onBackPressed();
        tapTile("Programme");
        AppRun.untilDrawn(() -> AppRun.texts(top()).contains("1 page"));
        // The whole text list is compared, so any extra row or label fails the test.
        assertEquals(Arrays.asList("Programme", "Close", "1 page"), AppRun.texts(top()));
    }

    @Test
    public void theMemberListSearchesTheServerAndShowsAllAgainWhenTheSearchIsCleared() throws Exception {
        tapTile("Attendees");
        AppRun.untilDrawn(() -> AppRun.texts(top()).contains("Dan Lindqvist"));
        EditText search = top().findViewById(R.id.attendee_list_search_et);

        // The search goes to the server; the filtered list replaces the full one once a member
        // outside the match is gone.
        search.setText("lumen");
        AppRun.untilDrawn(() -> !AppRun.texts(top()).contains("Dan Lindqvist"));
        // The typed query is in the list too, because the search box is itself a TextView.
        assertEquals(Arrays.asList("Attendees", "lumen", "Fiona Hale", "Engineer"), AppRun.texts(top()));

        // An empty search must bring back every member, so the test waits for a member who was
        // filtered out.
        search.setText("");
        AppRun.untilDrawn(() -> AppRun.texts(top()).contains("Dan Lindqvist"));

        ((ListView) top().findViewById(R.id.attendee_list_lv)).performItemClick(null, 1, 1);
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment);
        assertEquals(1502, main.getFragmentOnTop().getArguments().getLong("USER_ID"));
    }

    @Test
    public void theKeyboardsSearchKeyKeepsATileListsMatches() throws Exception {
        // Sponsors uses the same list layout and search box as Attendees.
        tapTile("Sponsors");
        AppRun.untilDrawn(() -> AppRun.texts(top()).contains("Circle Labs"));
        EditText search = top().findViewById(R.id.attendee_list_search_et);
        search.setText("fold");
        AppRun.untilDrawn(() -> !AppRun.texts(top()).contains("Circle Labs"));

        // The search key is sent after the filter has applied; it must not reload the unfiltered
        // list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Settling lets any request started by the key finish, and the always-true untilDrawn
        // redraws the list before it is read.
        AppRun.settle();
        AppRun.untilDrawn(() -> true);
        // Only the list's texts are compared, so the search box is left out.
        assertEquals(Arrays.asList("Fold Studio", "Gold sponsor"), AppRun.texts(top().findViewById(R.id.attendee_list_lv)));
    }
}
