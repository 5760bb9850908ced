package com.zenredor.lists;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ListExpandedFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
    }

    @Test
    public void scratch() throws Exception {
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        MainFragmentActivity.showThingListScreen("Attendees", StubServer.shared().url() + "/1/container/1/thing/detail?type_id=person");
        AppRun.until(() -> screen.findViewById(R.id.attendee_list_rv) != null);
        RecyclerView list = screen.findViewById(R.id.attendee_list_rv);
        AppRun.until(() -> AppRun.texts(list).contains("Adam Berg"));
        for (int i = 0; i < 50; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10); }
        System.out.println("LIST: " + AppRun.texts(screen.getFragmentOnTop().getView()) + " count " + list.getAdapter().getItemCount());
    }
}
