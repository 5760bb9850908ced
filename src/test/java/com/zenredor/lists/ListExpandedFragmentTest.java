/*
 * Robolectric tests of the lists behind the More tab's tiles, run against the shared stub server.
 * openTile waits for a tile, opens its list and waits for a known row. addGuests adds users on the
 * server, filterBy applies one country, toTheEnd drags to the end and settles, and header reads a
 * sticky header. Item counts show how many pages have arrived. The tests check that each drag to
 * the end loads at most one more page, and that changing or clearing a search or filter starts
 * paging again from the first page.
 */
package com.zenredor.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.exhibitors.ExhibitorFragment;
import com.zenredor.fragments.ListFilterFragment;
import com.zenredor.profile.ThingPopupFragment;

import java.time.Duration;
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
        // Signs in here but leaves opening a tile to each test, so addGuests can add server rows
        // before the list loads.
        screen = AppRun.startSignedIn("token-anna");
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * Waits until the More list exists and shows the tile, then until the list fragment is on top
     * and shows firstRow. That way the first page is in before items are counted.
     */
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

    /** Lets a request that the app may have sent come back. */
    private static void settle() throws InterruptedException {
        // 50 rounds of a 10 ms sleep give about half a second of wall time. Idling the main looper
        // each round runs whatever a response posted back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Eleven guests in Norway join the attendees, so that their list has three pages: 10, 10 and 3. */
    private static void addGuests() throws Exception {
        // Ids run from 1450 to 1460, and each user is linked by a listings row with container_id
        // 1.
        String[] names = {"Ida", "Jon", "Kim", "Lea", "Max", "Nils", "Ole", "Per", "Rut", "Sif", "Tor"};
        for (int i = 0; i < names.length; i++) {
            StubServer.shared().appTable("users").add(JsonParser.parseString("{\"id\": " + (1450 + i) + ", \"name\": \"" + names[i]
                    + " Moe\", \"headline\": \"Guest\", \"location\": \"Norway\", \"type_key\": \"person\"}"));
            StubServer.shared().appTable("listings").add(JsonParser.parseString("{\"container_id\": 1, \"thing_id\": " + (1450 + i) + "}"));
        }
    }

    private void filterBy(String country) throws Exception {
        // Opens the filter screen, expands the Country block, picks one value and taps done. It
        // then settles so that the filtered first page arrives.
        AppRun.tap(screen.findViewById(R.id.schedule_button_filters_container));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ListFilterFragment);
        ViewGroup blocks = screen.getFragmentOnTop().getView().findViewById(R.id.filter_container);
        AppRun.tap(AppRun.row(blocks, "Country").findViewById(R.id.filter_header_container));
        AppRun.tap(AppRun.row(blocks.findViewById(R.id.filter_items_container), country));
        AppRun.tap(screen.getFragmentOnTop().getView().findViewById(R.id.filter_done_tv));
        AppRun.settle();
    }

    /** Scrolls up and then down to the end of the list, and lets the page that this asks for come back. */
    private static void toTheEnd(RecyclerView list) throws InterruptedException {
        // A downward scroll on a list already at its end moves nothing. Scrolling up first makes
        // the second scroll actually travel to the end.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        AppRun.settle();
    }

    private static String header(RecyclerView list, int position) {
        // Reads a header for a position through the first item decoration, as in the schedule
        // tests.
        View header = ((StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0)).getHeaderView(list, position);
        return ((TextView) header.findViewById(R.id.item_header_text_tv)).getText().toString();
    }

    @Test
    public void theAttendeesShowFeaturedFirstThenAToZAndARowOpensTheProfile() throws Exception {
        RecyclerView list = openTile("Attendees", "Adam Berg");

        // The featured attendee comes first with a Featured label, then the names run A to Z;
        // position 1 starts A and position 3 starts B.
        assertEquals(Arrays.asList("Zoe Quint", "Featured", "Buyer at Quint Retail", "Adam Berg", "Shop owner", "Anna Berg",
                "Buyer at Nordic Goods", "Bea Hansen", "Architect"), AppRun.texts(list).subList(0, 9));
        assertEquals("A", header(list, 1));
        assertEquals("B", header(list, 3));

        // The row's inner frame is the tap target that opens the profile popup.
        AppRun.tap(AppRun.row(list, "Bea Hansen").findViewById(R.id.item_expanded_list_fl));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ThingPopupFragment
                && AppRun.texts(screen.getFragmentOnTop().getView()).contains("Bea Hansen"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        RecyclerView list = openTile("Attendees", "Adam Berg");
        // Before any scroll there are 11 rows; one scroll to the end must grow that to 13.
        assertEquals(11, list.getAdapter().getItemCount());

        list.scrollBy(0, 10000);
        AppRun.until(() -> list.getAdapter().getItemCount() == 13);
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The list ends with the featured attendee again, after the last A to Z name.
        assertEquals(Arrays.asList("Hugo Juhl", "Wholesaler", "Zoe Quint", "Featured", "Buyer at Quint Retail"),
                AppRun.texts(list).subList(AppRun.texts(list).size() - 5, AppRun.texts(list).size()));
    }

    @Test
    public void eachDragToTheEndLoadsOnePageAlsoOfASearchAndClearingTheSearchStartsTheListAgain() throws Exception {
        addGuests();
        RecyclerView list = openTile("Attendees", "Adam Berg");
        // Forty drags of 100 px reach the end repeatedly, yet only one more page arrives: 11 + 10
        // = 21.
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 100);
        }
        AppRun.settle();
        assertEquals(21, list.getAdapter().getItemCount());

        TextView byName = screen.findViewById(R.id.search_et);
        byName.setText("guest");
        // idleFor advances the looper clock one second to run the delayed search. "guest" matches
        // the eleven guests, and the first page holds 10 of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.until(() -> list.getAdapter().getItemCount() == 10);
        // One drag to the end adds the last guest, making 10 + 1 = 11. A further drag follows at
        // the end of the results.
        toTheEnd(list);
        assertEquals(11, list.getAdapter().getItemCount());
        toTheEnd(list);

        // Clearing the search starts the full list again from 11 rows, and one drag makes 21.
        byName.setText("");
        AppRun.settle();
        assertEquals(11, list.getAdapter().getItemCount());
        toTheEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void theServerIsSearchedFromThreeCharacters() throws Exception {
        RecyclerView list = openTile("Attendees", "Adam Berg");
        AppRun.tap(screen.findViewById(R.id.schedule_button_search_container));
        TextView search = screen.findViewById(R.id.schedule_search_edit);
        // Two characters leave the list at its 11 rows even after settling; the third character
        // brings the server's single match.
        search.setText("ev");
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
        search.setText("eva");
        AppRun.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Eva Gran", "Buyer at Gran Home"), AppRun.texts(list));

        TextView byName = screen.findViewById(R.id.search_et);
        // The by-name field also needs three characters. After "hu" the earlier single result
        // stays, even two seconds on.
        byName.setText("hu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(Arrays.asList("Eva Gran", "Buyer at Gran Home"), AppRun.texts(list));
        // "hug" replaces the result with the one matching attendee.
        byName.setText("hug");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.until(() -> AppRun.texts(list).contains("Hugo Juhl"));
        assertEquals(Arrays.asList("Hugo Juhl", "Wholesaler"), AppRun.texts(list));
    }

    @Test
    public void filtersAndFacetsNarrowTheListOnTheServer() throws Exception {
        RecyclerView list = openTile("Attendees", "Adam Berg");
        AppRun.tap(screen.findViewById(R.id.schedule_button_filters_container));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ListFilterFragment);
        ViewGroup blocks = screen.getFragmentOnTop().getView().findViewById(R.id.filter_container);
        // Collapsed, each block shows only its title, Any and Clear.
        assertEquals(Arrays.asList("Country", "Any", "Clear", "Topics", "Any", "Clear"), AppRun.texts(blocks));

        AppRun.tap(AppRun.row(blocks, "Country").findViewById(R.id.filter_header_container));
        // Expanding Country lists its three values between Any and Clear.
        assertEquals(Arrays.asList("Country", "Any", "Norway", "Sweden", "Denmark", "Clear", "Topics", "Any", "Clear"), AppRun.texts(blocks));
        AppRun.tap(AppRun.row(blocks.findViewById(R.id.filter_items_container), "Norway"));
        AppRun.tap(AppRun.row(blocks, "Topics").findViewById(R.id.filter_header_container));
        // Topics is the container's second child, so its values are found through getChildAt(1).
        AppRun.tap(AppRun.row(blocks.getChildAt(1).findViewById(R.id.filter_items_container), "Lighting"));
        AppRun.tap(screen.getFragmentOnTop().getView().findViewById(R.id.filter_done_tv));

        // Both choices apply together: one attendee matches, and the badge counts 2 chosen values.
        AppRun.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Bea Hansen", "Architect"), AppRun.texts(list));
        assertEquals("2", ((TextView) screen.findViewById(R.id.filter_value_count)).getText().toString());

        // Clearing restores the 11-row first page and hides the badge.
        AppRun.tap(screen.findViewById(R.id.schedule_button_clear_filters));
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.filter_value_count).getVisibility());
    }

    @Test
    public void filteredResultsPageOnAfterAnEmptySearchAndClearingTheFiltersStartsTheListAgain() throws Exception {
        addGuests();
        RecyclerView list = openTile("Attendees", "Adam Berg");
        // Filtering to Norway loads a first page of 10, and one drag adds the remaining 3.
        filterBy("Norway");
        assertEquals(10, list.getAdapter().getItemCount());
        toTheEnd(list);
        assertEquals(13, list.getAdapter().getItemCount());
        // After the filters are cleared, paging starts over, and one drag reaches 21.
        AppRun.tap(screen.findViewById(R.id.schedule_button_clear_filters));
        AppRun.settle();
        toTheEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());

        ((TextView) screen.findViewById(R.id.search_et)).setText("nobody");
        // After a search that finds nobody, the same filter must still page on to 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
        filterBy("Norway");
        toTheEnd(list);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void cancellingASearchFromTheFilterBarStartsTheListAgain() throws Exception {
        addGuests();
        RecyclerView list = openTile("Attendees", "Adam Berg");
        // This is the same "guest" search, typed into the filter bar's field: 10 rows, then 11
        // after one drag.
        AppRun.tap(screen.findViewById(R.id.schedule_button_search_container));
        ((TextView) screen.findViewById(R.id.schedule_search_edit)).setText("guest");
        AppRun.until(() -> list.getAdapter().getItemCount() == 10);
        toTheEnd(list);
        assertEquals(11, list.getAdapter().getItemCount());
        // Cancelling the search starts the full list again, and one drag reaches 21.
        AppRun.tap(screen.findViewById(R.id.schedule_search_cancel_button));
        AppRun.settle();
        toTheEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void theExhibitorsShowTheirBoothsAndARowOpensTheExhibitor() throws Exception {
        RecyclerView list = openTile("Exhibitors", "Nordic Goods");

        // The featured exhibitor appears twice, once in the featured part and once in the main
        // part, each time with its booth and description.
        assertEquals(Arrays.asList("Lumen Lights", "Featured", "Booth A1", "Lamps and fittings", "Lumen Lights", "Featured", "Booth A1",
                "Lamps and fittings", "Nordic Goods", "Booth B1", "Home goods"), AppRun.texts(list));
        // Like the attendee rows, the inner frame opens the exhibitor screen on top.
        AppRun.tap(AppRun.row(list, "Nordic Goods").findViewById(R.id.item_expanded_list_fl));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ExhibitorFragment
                && AppRun.texts(screen.getFragmentOnTop().getView()).contains("Nordic Goods"));
    }
}
