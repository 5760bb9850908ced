/*
 * Binds GlobalSearchAdapter to a RecyclerView inside a bare Activity built by Robolectric, using
 * two users fetched from the stub server. The test checks the flattened text of the rows, the
 * connection icon of each row, and that a tapped row reaches the click callback.
 */
package com.zenredor.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The people search's result rows (no screen of the app shows them yet), for people that the server answers. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchAdapterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Reset once for the whole class, since it has a single test.
        StubServer.shared().reset();
    }

    @Test
    public void aRowShowsThePersonWhereToMeetThemAndAConnectionAndReportsTheTap() throws Exception {
        // The user sits in the data field of the response body; execute() makes the call
        // synchronously.
        User ben = RetrofitApi.getInstance().getApiInterface().getUser(1, 2).execute().body().data;
        User clara = RetrofitApi.getInstance().getApiInterface().getUser(1, 1401).execute().body().data;
        // The connection is set only on the local object; it is why Ben's icon is visible and
        // Clara's, who has none, is gone.
        ben.setConnectionWithUser(new Connection("connected"));
        List<User> tapped = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new GlobalSearchAdapter(Arrays.asList(ben, clara), tapped::add));
        screen.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out its rows before their texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // All rows' texts are flattened in order: two for Ben, and three for Clara, ending with
        // the country.
        assertEquals(Arrays.asList("Ben Okafor", "Sales at Lumen Lights", "Clara Dunn", "Lighting designer", "Denmark"), AppRun.texts(list));
        assertEquals(View.VISIBLE, AppRun.row(list, "Ben Okafor").findViewById(R.id.connection_icon).getVisibility());
        assertEquals(View.GONE, AppRun.row(list, "Clara Dunn").findViewById(R.id.connection_icon).getVisibility());
        AppRun.tap(AppRun.row(list, "Clara Dunn"));
        // The callback is tapped::add, so the tapped user lands in the list.
        assertEquals("Clara Dunn", tapped.get(0).getName());
    }
}
