/*
 * Edits the signed-in user's profile from More and checks each change on the server through the me
 * call. Before each test the server is reset, a user signs in and opens their profile, and the
 * test waits until the interest and looking-to-meet counts match the server. Tests cover the
 * debounced auto-save of typed fields, a gallery picture scaled before upload, the camera path
 * with and without its permission, and explicit saves by button or back press. Helpers read the
 * server's view of the user, pick the camera from the picture dialog, find the gallery request,
 * and make a gallery picture of a chosen size.
 */
package com.zenredor.menu.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenredor.AppRun;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.UserLogged;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Editing my profile from More, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * The main screen with the profile fragment on top, set by openMyProfile.
     */
    private MainFragmentActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
    }

    /**
     * Runs before each test; after it the profile shows counts of 2 interests and 1
     * looking-to-meet word.
     */
    @Before
    public void openMyProfile() throws Exception {
        StubServer.shared().reset();
        screen = AppRun.startSignedIn("token-anna");
        AppRun.tap(screen.findViewById(R.id.menu_more_tab));
        AppRun.until(() -> screen.findViewById(R.id.your_profile_info_ll) != null);
        AppRun.tap(screen.findViewById(R.id.your_profile_info_ll));
        // the counts of "interested in" and "looking to meet" as the server has them
        AppRun.until(() -> screen.getFragmentOnTop() instanceof ProfileFragment
                && "2".equals(text(R.id.profile_interested_in_count_tv)) && "1".equals(text(R.id.profile_ltm_count_tv)));
    }

    @Test
    public void aTypedNameIsSavedAndAGalleryPictureUploadedScaled() throws Exception {
        assertEquals("Anna", text(R.id.profile_details_first_name_et));
        ((EditText) screen.findViewById(R.id.profile_details_first_name_et)).setText("Annika");
        // saved once typing has paused for a second and a half
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The server joins first and last name, so the new first name appears with the last name
        // that was already stored.
        AppRun.until(() -> "Annika Berg".equals(me().getName()));

        AppRun.tap(screen.findViewById(R.id.profile_image_fl));
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The positive button of the picture dialog asks for the gallery; the negative one asks
        // for the camera, as takePhoto shows.
        AppRun.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent gallery = galleryRequest();
        // The gallery answers with the URI of a 2000 × 1500 picture, and the profile uploads it.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pictureOfTheGallery(2000, 1500)));
        AppRun.until(() -> me().getPictureUrl() != null);

        // The uploaded file is downloaded from the URL the server now stores and decoded, so its
        // real size can be checked.
        byte[] uploaded = RetrofitApi.getInstance().getApiInterface().downloadFile(me().getPictureUrl()).execute().body().bytes();
        Bitmap picture = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // divided by the smallest power of two that keeps both sides within 500 px
        assertEquals(500, picture.getWidth());
        assertEquals(375, picture.getHeight());

        screen.onBackPressed();
        // Going back shows the saved name in More's profile header.
        AppRun.until(() -> "Annika Berg".equals(text(R.id.your_profile_name)));
    }

    @Test
    public void anEditAfterTheFirstAutoSaveIsAutoSavedToo() throws Exception {
        ((EditText) screen.findViewById(R.id.profile_details_first_name_et)).setText("Annika");
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The wait also needs the save button enabled again, so the second edit starts only after
        // the first save has finished.
        AppRun.until(() -> "Annika Berg".equals(me().getName()) && screen.findViewById(R.id.profile_btn).isEnabled());

        ((EditText) screen.findViewById(R.id.profile_details_location_et)).setText("Oslo");
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The location save is not polled; settling lets its request finish before the one read
        // from the server.
        AppRun.settle();
        assertEquals("Oslo", me().getLocation());
    }

    @Test
    public void theCameraNeedsItsPermissionAndItsPhotoIsUploaded() throws Exception {
        // a device with a camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera activity makes the capture intent resolve on this device.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Activities started earlier are cleared, so the checks below see only what the camera
        // taps start.
        shadowOf(screen).clearNextStartedActivities();

        // not started without the camera permission
        takePhoto();
        // Without the permission the camera tap starts nothing for a result.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        takePhoto();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera's reply carries its photo as a 160 × 120 bitmap in the data extra.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        AppRun.until(() -> me().getPictureUrl() != null);
        byte[] uploaded = RetrofitApi.getInstance().getApiInterface().downloadFile(me().getPictureUrl()).execute().body().bytes();
        // At 160 px wide both sides already fit within 500 px, so the photo is uploaded at its own
        // size.
        assertEquals(160, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
    }

    @Test
    public void saveAndBackSaveTheFieldsAndABlankFieldIsSentAsANoBreakSpace() throws Exception {
        ((EditText) screen.findViewById(R.id.profile_details_headline_et)).setText("");
        ((EditText) screen.findViewById(R.id.profile_details_location_et)).setText("Oslo");
        AppRun.tap(screen.findViewById(R.id.profile_btn));
        AppRun.until(() -> "Oslo".equals(me().getLocation()));
        // The blank headline arrives on the server as a single no-break space, U+00A0, not as an
        // empty string.
        assertEquals("\u00a0", me().getHeadline());

        ((EditText) screen.findViewById(R.id.profile_details_company_et)).setText("Nordic Goods");
        // Back saves the pending company field too, without a tap on the save button.
        screen.onBackPressed();
        AppRun.until(() -> "Nordic Goods".equals(me().getCompanyName()));
        // After the back press some other fragment is on top, so the profile really closed.
        assertTrue(screen.getFragmentOnTop() != null && !(screen.getFragmentOnTop() instanceof ProfileFragment));
    }

    /** Taps the picture and picks the camera. */
    private void takePhoto() throws InterruptedException {
        // Each call opens the picture dialog anew, so the camera can be tried twice in one test.
        AppRun.tap(screen.findViewById(R.id.profile_image_fl));
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AppRun.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The wait for the dialog to close lets the permission check and any started activity
        // happen before the caller looks.
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the current user from the server with the session's token; any failure, including a
     * missing body, becomes an AssertionError, so callers need not handle exceptions.
     */
    private static UserLogged me() {
        try {
            return RetrofitApi.getInstance().getApiInterface().getMeCall().execute().body().data;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The picker that the profile asked for: an openable image. */
    private Intent galleryRequest() throws InterruptedException {
        // A one-item array holds the result, because the lambda below cannot assign to a local
        // variable.
        Intent[] gallery = new Intent[1];
        AppRun.until(() -> {
            // Each poll takes the next intent started for a result, so any other request started
            // first is passed over and dropped.
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction()) && "image/*".equals(started.intent.getType())) {
                gallery[0] = started.intent;
            }
            return gallery[0] != null;
        });
        return gallery[0];
    }

    /** What the device's gallery gives: a picture of the size, through Robolectric's media store. */
    private static Uri pictureOfTheGallery(int width, int height) {
        // The file URI is a key for the hints only; decoding it through BitmapFactory gives a
        // bitmap of the hinted size.
        Uri picture = Uri.parse("file:///sdcard/DCIM/fair.png");
        ShadowBitmapFactory.provideWidthAndHeightHints(picture, width, height);
        return picture;
    }
}
