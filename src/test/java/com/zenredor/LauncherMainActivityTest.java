/*
 * Robolectric tests of how the launcher picks the first screen against the stub server. With
 * nothing stored it opens the login screen, with its texts served by the server. With a stored
 * session it goes to the main screen on its menu. With the server down it opens a retry screen,
 * and that screen leads on to login once the server is back. The stub server is set up once per
 * class and reset before each test. The default locale is captured per test instance and restored
 * afterwards, because one test changes it.
 */
package com.zenredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenredor.activities.GripLoginPassActivity;
import com.zenredor.activities.NoConnectionActivity;
import com.zenredor.menu.MenuFragment;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherMainActivityTest {

    /**
     * The default locale as it stood when this instance was made; tearDown sets it back so the UK
     * locale chosen by one test does not carry into later tests in the same JVM.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app is made: its server URLs read zenredor.server.
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before every test so that whatever an earlier test changed on the shared server
        // does not carry over.
        StubServer.shared().reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void aFirstStartOpensTheConfiguredLoginScreenWithTheServedTexts() throws Exception {
        // Set before the app starts so that the texts it loads follow en-gb; the hint assertion
        // below depends on this region.
        Locale.setDefault(Locale.UK);
        // No session is stored, so the launcher is expected to end on the login screen, which
        // AppRun.start returns.
        Activity screen = AppRun.start();

        assertTrue(screen instanceof GripLoginPassActivity);
        assertEquals("Sign in with your credentials", ((TextView) screen.findViewById(R.id.btn_login)).getText().toString());
        // en-gb's own text, over the English ones
        assertEquals("E-mail", ((TextView) screen.findViewById(R.id.email)).getHint().toString());
    }

    @Test
    public void aStoredSessionOpensTheMainScreenOnItsMenu() throws Exception {
        // The token is one the stub server knows, so the launcher skips login; the swipe tab is
        // expected to be the selected one on first open.
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");

        assertTrue(screen.getFragmentOnTop() instanceof MenuFragment);
        // containsAll ignores order and any other texts under the fragment's view, so only these
        // four labels have to be present.
        assertTrue(AppRun.texts(screen.getFragmentOnTop().getView()).containsAll(Arrays.asList("Swipe", "Chats", "Schedule", "More")));
        assertTrue(screen.findViewById(R.id.menu_swipe_tab).isSelected());
    }

    @Test
    public void offlineWithNothingStoredTheRetryGoesOnToTheLoginScreenOnceTheServerIsUp() throws Exception {
        LauncherMainActivity launcher;
        Intent retryScreen;
        // Stopping the server before the launcher is built makes its first call fail, which is
        // what sends it to the retry screen instead of login.
        StubServer.shared().stop();
        try {
            launcher = Robolectric.buildActivity(LauncherMainActivity.class).setup().get();
            retryScreen = AppRun.nextStarted(launcher);
        } finally {
            // In finally so the server is running again for the retry below and for later tests,
            // even if building the launcher throws.
            StubServer.shared().restart();
        }
        NoConnectionActivity noConnection = AppRun.open(retryScreen);
        assertEquals("No internet connection", ((TextView) noConnection.findViewById(R.id.toolbar_title)).getText().toString());

        // Tapping try again finishes the retry screen; its result code is then handed to the
        // launcher by hand with receiveResult, standing in for the system returning the result.
        AppRun.tap(noConnection.findViewById(R.id.try_again_button));
        assertTrue(noConnection.isFinishing());
        shadowOf(launcher).receiveResult(retryScreen, shadowOf(noConnection).getResultCode(), null);

        // With the server up and still nothing stored, the launcher's next start is the login
        // screen.
        assertTrue(AppRun.open(AppRun.nextStarted(launcher)) instanceof GripLoginPassActivity);
    }
}
