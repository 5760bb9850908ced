/*
 * Opens "My QR code" from the More tab, decodes the shown image with ZXing's QRCodeReader, and
 * expects Anna's badge id. It then stops the stub server and opens the QR code from the profile,
 * expecting the same id offline. shownCode waits until the QR fragment is on top with a drawable
 * set, checks the title, copies the bitmap's pixels into an int array and decodes them.
 */
package com.zenredor.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.profile.ProfileFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** My QR code, from More and my profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileQRCodeFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    @Test
    public void myQRCodeForTheEventReadsAsMyScanId() throws Exception {
        StubServer.shared().reset();
        MainFragmentActivity screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.qr_code_button_container) != null
                && screen.findViewById(R.id.qr_code_button_container).getVisibility() == View.VISIBLE);
        // The button text includes the event's name.
        assertEquals("My QR code for Zenredor Event", ((TextView) screen.findViewById(R.id.qr_code_button_text)).getText().toString());

        AppRun.tap(screen.findViewById(R.id.qr_code_button_container));
        // the badge id that the server gives Anna in the event
        assertEquals("BADGE-1001", shownCode(screen));
        // Back removes the QR screen, so the profile entry on the More tab can be tapped.
        screen.onBackPressed();

        // kept for the event: my profile shows it offline too
        StubServer.shared().stop();
        try {
            AppRun.tap(screen.findViewById(R.id.your_profile_info_ll));
            AppRun.until(() -> screen.getFragmentOnTop() instanceof ProfileFragment
                    && screen.findViewById(R.id.qr_code_container).getVisibility() == View.VISIBLE);
            AppRun.tap(screen.findViewById(R.id.qr_code_container));
            assertEquals("BADGE-1001", shownCode(screen));
        } finally {
            StubServer.shared().restart();
        }
    }

    /** What the QR code that opened on top reads as. */
    private static String shownCode(MainFragmentActivity screen) throws Exception {
        // Waits for the QR fragment and its drawable, since the image is set after the fragment
        // opens.
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ProfileQRCodeFragment
                && ((ImageView) screen.getFragmentOnTop().getView().findViewById(R.id.image)).getDrawable() != null);
        assertEquals("My QR code for Zenredor Event", AppRun.texts(screen.getFragmentOnTop().getView().findViewById(R.id.toolbar_title)).get(0));
        // The cast expects the drawable to be a BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.getFragmentOnTop().getView().findViewById(R.id.image)).getDrawable()).getBitmap();
        // The array holds one ARGB int per pixel, filled row by row with a stride of the width; a
        // 300 by 300 bitmap gives 90000 ints.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white before decoding; decode throws if
        // no QR code can be read.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }
}
