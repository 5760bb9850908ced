/*
 * Binds one notification into a real NotificationsListAdapter row and reads the date text it
 * formats. Two notifications, one two days old and one ten days old, show the two formats.
 */
package com.zenredor.menu.notifications;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenredor.App;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.retrofit.models.Notification;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric gives the adapter an application context and real views to inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListAdapterTest {

    /** date_created is in seconds: a notification of this week shows its weekday, an older one its date. */
    @Test
    public void aNotificationOfThisWeekShowsItsWeekdayAnOlderOneItsDate() {
        // The date utility is set up with a day-first date format and a 24-hour clock before any
        // row is bound, so the time is two digits, a colon, two digits.
        NewDateUtils.getInstance().init("DD/MM/YYYY", "24 Hour");
        // The notification's date_created is in seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // Two days back, 2 × 24 × 3600 = 172800 seconds, must give a weekday name ending in "day"
        // followed by the time.
        assertTrue(date(now - 2 * 24 * 3600).matches("[A-Z][a-z]+day at \\d\\d:\\d\\d"));
        // Ten days back, 864000 seconds, must give a two-digit day and a month name followed by
        // the time.
        assertTrue(date(now - 10 * 24 * 3600).matches("\\d\\d [A-Z][a-z]+ at \\d\\d:\\d\\d"));
    }

    /**
     * Builds a one-item list from JSON with Gson, so only message and date_created are set, then
     * creates row 0, binds it, and returns its date text.
     */
    private static String date(long dateCreated) {
        ArrayList<Notification> list = new ArrayList<>();
        list.add(new Gson().fromJson("{\"message\": \"Hello\", \"date_created\": " + dateCreated + "}", Notification.class));
        RecyclerView recyclerView = new RecyclerView(App.getInstance());
        NotificationsListAdapter adapter = new NotificationsListAdapter(list, null, recyclerView);
        // The FrameLayout serves only as the parent to inflate into; view type 0 is passed.
        NotificationsListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(App.getInstance()), 0);
        adapter.onBindViewHolder(row, 0);
        return row.notificationDate.getText().toString();
    }
}
