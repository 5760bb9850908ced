/*
 * Checks that words added to and deleted from "interested in" and "looking to meet" reach the
 * server and update the profile's counts. The test signs in, opens the profile from More, and
 * opens the interest list, where each word typed and added is polled for on the server. One row is
 * then deleted by its icon, and the back arrow must show the new count. The looking-to-meet list
 * is then edited the same way and must leave the interests alone. The interests and lookingToMeet
 * helpers read each whole list back from the server.
 */
package com.zenredor.menu.profile.reasons;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Interests;
import com.zenredor.util.retrofit.models.Matches;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** "Interested in" and "looking to meet" edited from my profile; the server keeps each whole list. */
@RunWith(RobolectricTestRunner.class)
public class EditReasonsListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void wordsAddedAndDeletedAreStoredAndCounted() throws Exception {
        // Reset first, so the user starts with the two stored interests and one looking-to-meet
        // word.
        StubServer.shared().reset();
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.your_profile_info_ll) != null);
        AppRun.tap(screen.findViewById(R.id.your_profile_info_ll));
        // The count is polled because the profile fills in its counts from the server after
        // opening.
        AppRun.until(() -> "2".equals(text(screen, R.id.profile_interested_in_count_tv)));
        AppRun.tap(screen.findViewById(R.id.profile_interested_in_fl));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof EditReasonsListFragment);

        for (String word : new String[]{"Packaging", "Logistics"}) {
            ((EditText) screen.findViewById(R.id.interest_edit)).setText(word);
            AppRun.tap(screen.findViewById(R.id.add_button));
            // A new word goes first in the server's list, so the loop waits for it at index 0
            // before typing the next one.
            AppRun.until(() -> interests().get(0).equals(word));
        }
        // Added in the order Packaging then Logistics, the list reads Logistics, Packaging, then
        // the two words it had before.
        assertEquals(Arrays.asList("Logistics", "Packaging", "Lighting", "Retail design"), interests());
        ListView rows = screen.findViewById(R.id.edit_reasons_list_lv);
        // All four rows must be drawn before the third row is used.
        AppRun.until(() -> rows.getChildCount() == 4);
        assertEquals("Lighting", ((TextView) rows.getChildAt(2).findViewById(R.id.reasons_title_tv)).getText().toString());
        // Index 2 is checked to be the row of the third word before its delete icon is tapped, so
        // the right word goes.
        AppRun.tap(rows.getChildAt(2).findViewById(R.id.reasons_delete_iv));
        AppRun.until(() -> interests().equals(Arrays.asList("Logistics", "Packaging", "Retail design")));

        AppRun.tap(screen.findViewById(R.id.toolbar_back_arrow_ll));
        // Back updates the count: 2 stored + 2 added − 1 deleted = 3.
        AppRun.until(() -> "3".equals(text(screen, R.id.profile_interested_in_count_tv)));
        // The looking-to-meet count is unchanged by the interest edits.
        assertEquals("1", text(screen, R.id.profile_ltm_count_tv));

        // "looking to meet" goes to its own list
        AppRun.tap(screen.findViewById(R.id.profile_ltm_fl));
        AppRun.until(() -> screen.getFragmentOnTop() instanceof EditReasonsListFragment);
        ((EditText) screen.findViewById(R.id.interest_edit)).setText("Designers");
        AppRun.tap(screen.findViewById(R.id.add_button));
        // The new word goes ahead of the one stored before, as it did for interests.
        AppRun.until(() -> lookingToMeet().equals(Arrays.asList("Designers", "Suppliers")));
        AppRun.tap(screen.findViewById(R.id.toolbar_back_arrow_ll));
        AppRun.until(() -> "2".equals(text(screen, R.id.profile_ltm_count_tv)));
        // The interests stay at 3 after the looking-to-meet edit, so the two lists are stored
        // apart.
        assertEquals(3, interests().size());
    }

    /**
     * Reads a TextView's text by id on the given screen.
     */
    private static String text(MainFragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The words the server stored. */
    private static List<String> interests() {
        List<String> words = new ArrayList<>();
        try {
            for (Interests interest : RetrofitApi.getInstance().getApiInterface().getUserInterests().execute().body().data) {
                words.add(interest.getWord());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return words;
    }

    /**
     * Same as interests, for the looking-to-meet list the server stores.
     */
    private static List<String> lookingToMeet() {
        List<String> words = new ArrayList<>();
        try {
            for (Matches match : RetrofitApi.getInstance().getApiInterface().getUserMatches().execute().body().data) {
                words.add(match.getWord());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return words;
    }
}
