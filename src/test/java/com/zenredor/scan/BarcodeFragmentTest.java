/*
 * Robolectric tests that drive the badge scanner through the running app against one shared stub
 * server, checking both the notification rows on screen and the server's "scans" table. Each test
 * signs in, opens the scanner from the More tab, then feeds it a code in one of two ways: as the
 * result of the external scanner app, or through the camera view. Offline cases set the shadowed
 * ConnectivityManager's active network to null, then restore a connected Wi-Fi info and send a
 * connectivity broadcast, watching App.data's queue of offline badge ids drain. The
 * package-visible static helpers at the end are also callable from other tests in this package.
 */
package com.zenredor.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BarcodeScanPDF417Activity;
import com.zenredor.fragments.BarcodeScanPDF417Fragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.more.ListProfileFragment;
import com.zenredor.profile.ThingPopupFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BarcodeFragmentTest {

    /**
     * One server for the whole class; tests edit its tables in place and stop and restart it, so
     * every test depends on setUp and on the finally blocks below.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that table edits made by an earlier test, such as emptied
        // tutorial cards or a changed extension, are not seen by the next one.
        server.reset();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void aScannedBadgeIsRecordedAndShowsItsHolderWhoseProfileOpensWithSwipeButtons() throws Exception {
        // Anna is user 1 in the checks below; BADGE-1002 is the badge of thing 2, Ben.
        MainFragmentActivity main = openScanner("token-anna");
        scannerAppReads(main, "BADGE-1002");
        AppRun.until(() -> rows(main).contains("You scanned Ben Okafor"));
        // The row text alone proves only what the screen shows; this checks that the server
        // actually holds the scan as container 1, user 1, thing 2.
        assertTrue(scanned(1, 1, 2));

        // The scan just made is the only row, so child 0 is its row.
        press(((ViewGroup) main.findViewById(R.id.barcode_capture_notification_ll)).getChildAt(0));
        AppRun.until(() -> main.getFragmentOnTop() instanceof ThingPopupFragment
                && AppRun.texts(main.getFragmentOnTop().getView()).contains("Ben Okafor"));
        assertTrue(AppRun.texts(main.getFragmentOnTop().getView().findViewById(R.id.card_buttons_main_ll)).containsAll(Arrays.asList("Skip", "Interested")));

        // back on More: the lists of the badges Anna scanned and of those who scanned hers (Ben, seeded)
        main.onBackPressed();
        main.onBackPressed();
        // Each list is opened from More in turn; the wait on the next line also covers the back
        // press that ended the previous pass.
        for (int list : new int[] {R.id.fragment_more_scan_list_fl, R.id.fragment_more_scan_scannedlist_fl}) {
            AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);
            AppRun.tap(main.findViewById(list));
            AppRun.until(() -> main.getFragmentOnTop() instanceof ListProfileFragment
                    && AppRun.texts(main.getFragmentOnTop().getView()).contains("Ben Okafor"));
            main.onBackPressed();
        }
    }

    @Test
    public void anUnknownBadgeIsNotRecognisedAndOneScannedOfflineIsSentWhenTheConnectionReturns() throws Exception {
        scanAnUnknownBadgeThenOneOffline(openScanner("token-anna"));
    }

    @Test
    public void badgesAreSentAlikeAfterALogInThatLoadedNoEvent() throws Exception {
        // the event has no tutorial cards, so the log-in opens the main screen without loading the event
        JsonArray cards = server.appTable("tutorial_cards");
        // Removes from the front until empty, because the array is edited in place inside the
        // server's table.
        while (cards.size() > 0) {
            cards.remove(0);
        }
        Activity login = AppRun.start();
        ((TextView) login.findViewById(R.id.email)).setText("anna@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("BADGE-1001");
        AppRun.tap(login.findViewById(R.id.btn_login));
        // The screen the log-in started is opened and used as the main screen, so the same scan
        // steps run on a session that never loaded the event.
        scanAnUnknownBadgeThenOneOffline(openScanner((MainFragmentActivity) AppRun.open(AppRun.nextStarted(login))));
    }

    private static void scanAnUnknownBadgeThenOneOffline(MainFragmentActivity main) throws Exception {
        scannerAppReads(main, "BADGE-9999");
        AppRun.until(() -> rows(main).contains("Badge not recognized"));
        // The table holds only the seeded scan (Ben scanning Anna), so the unknown badge added
        // nothing.
        assertEquals(1, server.appTable("scans").size());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection; the next scan must then be kept
        // on the device.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A second scan needs a fresh tap, because each tap starts exactly one request to the
        // scanner app.
        AppRun.tap(main.findViewById(R.id.scan_button));
        scannerAppReads(main, "BADGE-1002");
        AppRun.until(() -> rows(main).contains("Scan saved"));
        // "Scan saved" means queued locally; the server must not have the scan yet.
        assertFalse(scanned(1, 1, 2));

        // Arguments are the detailed state, the Wi-Fi type, subtype 0, isAvailable true and the
        // connected state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Changing the shadowed network alone is not enough; the broadcast is what makes the app
        // resend its queue.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Both conditions are needed: the server has the scan and the local queue is empty.
        AppRun.until(() -> scanned(1, 1, 2) && App.data.getScannedOfflineBadgeIds().isEmpty());
    }

    @Test
    public void aScanSavedOfflineStaysQueuedWhileTheServerIsDownAndIsSentOnceItIsBack() throws Exception {
        MainFragmentActivity main = openScanner("token-anna");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scannerAppReads(main, "BADGE-1002");
        AppRun.until(() -> rows(main).contains("Scan saved"));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        // Stopped before the broadcast so the resend the broadcast starts fails.
        server.stop();
        try {
            main.sendBroadcast(connected);
            // A real-time pause lets the app's background call fail before settle runs what that
            // failure posts to the main looper.
            Thread.sleep(1000);
            AppRun.settle();
        } finally {
            // Restarting in finally keeps a failed assertion from leaving later tests without a
            // server.
            server.restart();
        }
        // After the failed resend the badge must still be queued, not dropped.
        assertEquals(Arrays.asList("BADGE-1002"), App.data.getScannedOfflineBadgeIds());

        // The same broadcast, now with the server up, must send the queued scan.
        main.sendBroadcast(connected);
        AppRun.until(() -> scanned(1, 1, 2));
    }

    @Test
    public void theEventsCameraScannerStaysClosedWithoutTheScannersLicence() throws Exception {
        // the event asks for the camera scanner, and the config holds no licence for it
        for (JsonElement extension : server.appTable("containers").get(0).getAsJsonObject().getAsJsonArray("extensions")) {
            // Only the badge_scan extension of the first container is changed; system_scan false
            // makes the event use the camera scanner.
            if (extension.getAsJsonObject().get("layout").getAsString().equals("badge_scan")) {
                extension.getAsJsonObject().addProperty("system_scan", false);
            }
        }
        MainFragmentActivity main = openScanner("token-anna");

        // Opening the scanner here gives this toast and leaves the user on More.
        assertEquals("The scan could not be saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getFragmentOnTop() instanceof MenuFragment);
    }

    @Test
    public void theCameraScannerScreenSendsABadgeScannedAgainAfterItsScanFailed() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-ben");
        // The camera scanner screen is started directly, so no licence check stands in front of
        // it.
        Activity scanner = AppRun.open(new Intent(main, BarcodeScanPDF417Activity.class));
        server.stop();
        try {
            // The camera view is fed a QR code while the server is down, so the scan fails.
            RecognizerRunnerView.showToCamera(BarcodeFormat.QR_CODE, "BADGE-1001");
            AppRun.until(() -> AppRun.texts(scanner.findViewById(R.id.barcode_capture_notification_ll)).contains("Scan failed"));
        } finally {
            server.restart();
        }
        // The same code scanned again with the server up must now be sent and shown as a success.
        RecognizerRunnerView.showToCamera(BarcodeFormat.QR_CODE, "BADGE-1001");
        AppRun.until(() -> AppRun.texts(scanner.findViewById(R.id.barcode_capture_notification_ll)).contains("You scanned Anna Berg"));
    }

    @Test
    public void aFailedCameraScanIsSentWhenScannedAgainAndScannersLeftBeforeTheAnswerCloseQuietly() throws Exception {
        MainFragmentActivity main = AppRun.startSignedIn("token-ben");
        // the camera scanner as More opens it past the licence check
        main.addFragment(new BarcodeScanPDF417Fragment(), null, BarcodeFragment.class.getSimpleName(), "right", "right");
        AppRun.until(() -> main.getFragmentOnTop() instanceof BarcodeScanPDF417Fragment);
        server.stop();
        try {
            RecognizerRunnerView.showToCamera(BarcodeFormat.QR_CODE, "BADGE-1001");
            AppRun.until(() -> rows(main).contains("Scan failed"));
        } finally {
            server.restart();
        }
        RecognizerRunnerView.showToCamera(BarcodeFormat.QR_CODE, "BADGE-1001");
        AppRun.until(() -> rows(main).contains("You scanned Anna Berg"));
        // The failed row is still listed beside the success; pressing it must not throw.
        press(AppRun.row(main.findViewById(R.id.barcode_capture_notification_ll), "Scan failed"));

        // An unknown badge scanned by camera while the user leaves the screen; the server's answer
        // arrives after the fragment is gone.
        scanAndLeave(main, () -> RecognizerRunnerView.showToCamera(BarcodeFormat.QR_CODE, "BADGE-9999"));
        // Opened again from More, the scanner this time asks the external scanner app, so the same
        // leave-before-answer case is run for its result path.
        openScanner(main);
        AppRun.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        scanAndLeave(main, () -> shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BADGE-9999")));
    }

    /** The scanner's code reaches its screen as the user presses back, so the server answers a screen already left. */
    private static void scanAndLeave(MainFragmentActivity main, Runnable scan) throws Exception {
        // Posting defers the scan until the main looper runs, which is after onBackPressed below
        // has already left the screen.
        new Handler(Looper.getMainLooper()).post(scan);
        main.onBackPressed();
        AppRun.until(() -> main.getFragmentOnTop() instanceof MenuFragment);
        // A real-time pause lets the server's answer come back; settle then delivers it to the
        // screen that is gone, and the test fails if that throws.
        Thread.sleep(1000);
        AppRun.settle();
    }

    /** Signs in, opens the More tab and taps "Scan badge": the scanner of the event's setting. */
    static MainFragmentActivity openScanner(String token) throws Exception {
        return openScanner(AppRun.startSignedIn(token));
    }

    static MainFragmentActivity openScanner(MainFragmentActivity main) throws Exception {
        AppRun.tap(main.findViewById(R.id.menu_more_tab));
        // The More entry appears only once the tab has loaded, so the test waits for it to exist
        // and be visible before tapping.
        AppRun.until(() -> main.findViewById(R.id.fragment_more_scan_scan_fl) != null
                && main.findViewById(R.id.fragment_more_scan_scan_fl).getVisibility() == View.VISIBLE);
        AppRun.tap(main.findViewById(R.id.fragment_more_scan_scan_fl));
        return main;
    }

    /** The device's scanner app, which BarcodeFragment asks for a code, answers this one. */
    static void scannerAppReads(MainFragmentActivity main, String code) throws Exception {
        AppRun.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        // The app must ask the zxing scanner by its SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The code comes back in the SCAN_RESULT extra with RESULT_OK, as the scanner app would
        // return it.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    static List<String> rows(MainFragmentActivity main) {
        // The texts of all notification rows on the scanner screen, in view order.
        return AppRun.texts(main.findViewById(R.id.barcode_capture_notification_ll));
    }

    /** A finger's tap on the row. */
    static void press(View row) {
        long now = SystemClock.uptimeMillis();
        // The touch goes to the row's inner frame, not the row itself.
        View frame = row.findViewById(R.id.item_notification_fl);
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Same down time, with the up 50 ms later at the same point (10, 10), so the touch counts
        // as a short tap.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Whether the server keeps that the user scanned the badge of thingId in the container. */
    static boolean scanned(int containerId, int userId, int thingId) {
        JsonObject scan = new JsonObject();
        scan.addProperty("container_id", containerId);
        scan.addProperty("user_id", userId);
        scan.addProperty("thing_id", thingId);
        // JsonArray.contains compares JsonObjects by all their members, so a stored row with any
        // extra field would not match.
        return server.appTable("scans").contains(scan);
    }
}
