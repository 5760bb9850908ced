/*
 * Runs a camera scanner for PDF417, QR and Code 128 codes and looks up each newly read badge on
 * the server, stacking a swipeable notification row for every outcome. The scanner view is built
 * in onCreate, and the lifecycle methods then forward start, resume, pause, stop and destroy to it
 * in order. Each read is passed to the main thread and checked against the badges already handled
 * and the app's stored successful scans, and only an unknown badge is posted. The reply adds a
 * success, not-found or error row, while an offline check adds an offline row instead. Tapping a
 * success row closes the scanner and opens the matching profile in the main activity.
 */
package com.zenredor.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.scan.NotificationViewHolder;
import com.zenredor.util.retrofit.ApiEndpoints;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Scan;
import com.zenredor.util.retrofit.postmodels.PostScanId;

import dk.taltaren.utils.NLog;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BarcodeScanPDF417Activity extends BaseActivityNew {

    @Bind(R.id.camera_view_container)
    ViewGroup cameraViewContainer;
    @Bind(R.id.barcode_capture_notification_ll)
    ViewGroup notificationLl;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * The recognizer whose result is read in onScanningDone; the bundle and runner view below wrap
     * this same instance.
     */
    private BarcodeRecognizer mRecognizer;
    private RecognizerBundle mRecognizerBundle;
    private RecognizerRunnerView mRecognizerRunnerView;


    /**
     * Only a failed post takes a badge out of this list again, so any other badge already read is
     * ignored on later reads until the activity is recreated.
     */
    private ArrayList<String> scanIdsNotificated = new ArrayList<>();
    /** The posts not yet answered, dropped at destroy because their callbacks add rows here. */
    private final CompositeSubscription scanSubscriptions = new CompositeSubscription();
    /**
     * Request code passed when the scanner reports that the camera permission is missing.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 69;
    /**
     * Set while an error row is showing, so a burst of failed posts adds only one. It is cleared
     * when that row is swiped or tapped.
     */
    public boolean isOnError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan_pdf417);
        ButterKnife.bind(this);

        toolbarTitle.setText(App.data.getTranslation().scanActionLabel);

        // All three formats are enabled before the recognizer goes into the bundle, because the
        // runner view scans with the bundle it is given.
        mRecognizer = new BarcodeRecognizer();
        mRecognizer.setScanPdf417(true);
        mRecognizer.setScanQrCode(true);
        mRecognizer.setScanCode128(true);
        mRecognizerBundle = new RecognizerBundle(mRecognizer);
        mRecognizerRunnerView = new RecognizerRunnerView(this);

        mRecognizerRunnerView.setRecognizerBundle(mRecognizerBundle);
        mRecognizerRunnerView.setScanResultListener(mScanResultListener);
        mRecognizerRunnerView.setCameraEventsListener(mCameraEventsListener);

        // create() runs after the bundle and listeners are set and before the view is added to the
        // container.
        mRecognizerRunnerView.create();
        cameraViewContainer.addView(mRecognizerRunnerView);
    }

    /**
     * The view bound here by its numeric resource id triggers the normal Back behaviour.
     */
    @OnClick(2131232050)
    public void onBackArrowClick() {
        onBackPressed();
    }

    @OnClick(R.id.info_iv)
    public void openInfo() {
        String ARTICLE_URL = "https://help.example/article/7-how-to-scan-a-badge";
        // Passes the same label as both text arguments.
        MainFragmentActivity.openWebPage(ARTICLE_URL, "Scan Help", "Scan Help");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRecognizerRunnerView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecognizerRunnerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRecognizerRunnerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRecognizerRunnerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped so that none of their callbacks adds a row or touches the
        // stored scans after destroy.
        scanSubscriptions.unsubscribe();
        mRecognizerRunnerView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the scanner view can adapt its camera preview to the new configuration,
        // such as a rotation.
        mRecognizerRunnerView.changeConfiguration(newConfig);
    }


    /*
        Handles barcode scanning results
     */
    private final ScanResultListener mScanResultListener = new ScanResultListener() {
        @Override
        public void onScanningDone(@NonNull RecognitionSuccessType recognitionSuccessType) {
            // this method is called on recognition thread
            // you can get results by calling getResult() method of your recognizer objects

            BarcodeRecognizer.Result result = mRecognizer.getResult();
            Recognizer.Result.State resultState = result.getResultState();

            // The result is cloned on the recognition thread because the recognizer's state is
            // reset below before the posted Runnable runs on the UI thread.
            final BarcodeRecognizer.Result immutableCopy = result.clone();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String notificationId = immutableCopy.getStringData();

                    // A badge held in front of the camera is read again and again. This list makes
                    // each badge produce at most one row until it is removed after a failed post.
                    if (scanIdsNotificated.contains(notificationId)) {
                        NLog.d(TAG, "Already scanned");
                        return;
                    }

                    // Save scan, add to list of notified scans and check if it has been check
                    scanIdsNotificated.add(notificationId);
                    // A badge already stored as a successful scan is shown again from local data
                    // without a server call. Only an unknown badge is queued as pending and
                    // posted.
                    Scan successfulScan = App.data.getSuccessfulScan(notificationId);
                    if (successfulScan == null) {
                        App.data.addScannedBadgeId(notificationId);
                        notificationCheck(notificationId);
                    } else {
                        NLog.d(TAG, "Scan already exists");
                        // Success row tagged with the stored thing id, which a tap later parses as
                        // a number.
                        if (successfulScan != null) notificationAdd(successfulScan.getName(), successfulScan.getThingId() + "", 0);
                    }
                }
            });


            // Resetting the state and restarting scanning lets the same code be recognised again,
            // which is why the duplicate check above is needed.
            mRecognizerRunnerView.resetRecognitionState();
            mRecognizerRunnerView.pauseScanning();
            mRecognizerRunnerView.resumeScanning(true);

        }
    };

    private final CameraEventsListener mCameraEventsListener = new CameraEventsListener() {

        @Override
        public void onCameraPreviewStarted() {

        }

        @Override
        public void onCameraPreviewStopped() {

        }

        @Override
        public void onError(Throwable exc) {

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onCameraPermissionDenied() {
            // Asks for the camera permission when the scanner reports it missing;
            // requestPermissions on an Activity exists only from Android M onward, hence the
            // target annotation.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
        }

        @Override
        public void onAutofocusStarted(Rect[] rects) {

        }

        @Override
        public void onAutofocusStopped(Rect[] rects) {

        }

        @Override
        public void onAutofocusFailed() {

        }
    };

    /* Add notification to notificationLl
        type -> 0:success, 1:fail, 2:noInternet, 3:not found
    */
    private void notificationAdd(String name, final String tag, int type) {

        // Inflated with no parent, so the row gets the container's default layout parameters when
        // it is added at the end.
        View view = getLayoutInflater().inflate(R.layout.item_notification, null);
        // For a success row the tag is the thing id, which a tap parses with Long.parseLong, so it
        // must be numeric for type 0.
        view.setTag(tag);
        NotificationViewHolder notificationVH = new NotificationViewHolder(view, name, type, new NotificationViewHolder.OnGestureListener() {
            @Override
            public void onGestureSwiped(String tag) {
                // Dismissing the error row clears the flag so the next failure can show a new one.
                if (type == 1) isOnError = false;
                notificationLl.removeView(view);
            }

            @Override
            public void onGesturePressed(int pressedType) {
                // Only a success row navigates. It closes the scanner and asks the main activity
                // to open ThingPopupFragment for the tagged id, with swipe buttons, toolbar and
                // the artificial match flag set.
                if (type == 0) {
                    finish();
                    Bundle starterBundle = new Bundle();
                    starterBundle.putLong("USER_ID", Long.parseLong(tag));
                    starterBundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                    App.getInstance();
                    starterBundle.putSerializable("BUNDLE_COMMUNITY", App.data.getSwipeActiveCommunity());
                    starterBundle.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                    starterBundle.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);

                    MainFragmentActivity.getInstance().addFragment(new ThingPopupFragment(), starterBundle, ThingPopupFragment.class.getSimpleName(), "Right", "Right");
                }

                if (type == 1) isOnError = false;
                notificationLl.removeView(view);
            }
        });
        // Gestures are wired before the row is added, and each row removes only its own view.
        notificationVH.setGesture();
        notificationLl.addView(view);
    }


    /*
    *   Add notification with data
    * */
    private void notificationCheck(final String notificationId) {
        NLog.d(TAG, "notificationCheck: " + notificationId);

        // No network
        if (!RetrofitApi.getInstance().checkIfInternet(this)) {
            // Offline: an error-style row of type 2 is named by the raw scanned value and nothing
            // is posted. The badge stays in scanIdsNotificated and in the pending ids, so scanning
            // it again does not retry.
            notificationAdd(notificationId, "" + notificationId, 2);
            return;
        }

        // Otherwise check if scanned badgeID exists
        ApiEndpoints apiInterface = RetrofitApi.getInstance().getApiInterface();
        App.getInstance();
        // The container and user ids are sent as strings built by concatenation. The subscription
        // is kept in scanSubscriptions so onDestroy can cancel it.
        scanSubscriptions.add(apiInterface.postScanIds("" + App.getCurrentContainerId(), "" + App.getCurrentUserId(), new PostScanId(notificationId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<Scan>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        NLog.e(TAG, "onError " + e.getMessage());
                        NLog.e(TAG, "onError " + e.getLocalizedMessage());

                        /* Remove notificationId from the pending and the handled scanned badge ids. */
                        App.data.removeScannedBadgeId(notificationId);
                        // Removing the badge from both lists lets the next read of it post again.
                        scanIdsNotificated.remove(notificationId);

                        // Show only one error notification at a time
                        if (!isOnError) {
                            // Every error row carries the same tag, so rows for different badges
                            // cannot be told apart.
                            notificationAdd("", "00", 1);
                            isOnError = true;
                        }
                    }

                    @Override
                    public void onNext(BaseArrayModel<Scan> scans) {
                        NLog.d(TAG, "oNext: " + (scans.data.isEmpty() ? "" : scans.data.get(0).getName()));

                        // Not found
                        if (scans.data.isEmpty()) {
                            // Not-found row. The badge stays in scanIdsNotificated and in the
                            // pending ids, so scanning it again shows nothing until the screen is
                            // recreated.
                            notificationAdd("", "", 3);
                        }

                        // Map single scan
                        for (int i = 0; i < scans.data.size(); i++) {
                            // Each returned entry is stored as a successful scan keyed by the
                            // scanned value, so a later read finds it locally. For example, two
                            // entries add two scans and two success rows, removing the pending id
                            // each time.
                            Scan scan = new Scan();
                            scan.setScanId(notificationId);
                            scan.setName(scans.data.get(i).getName());
                            scan.setThingId(scans.data.get(i).getThingId());
                            App.data.addSuccessfulScan(scan);
                            App.data.removeScannedBadgeId(notificationId);

                            notificationAdd(scans.data.get(i).getName(), "" + scans.data.get(i).getThingId(), 0);
                        }
                    }
                }));
    }

}
