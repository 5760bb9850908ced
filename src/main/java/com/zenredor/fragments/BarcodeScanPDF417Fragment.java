/*
 * Runs a camera barcode scanner and reports each newly read code to the server, showing a
 * swipeable notification row for each outcome. onViewCreated builds a BarcodeRecognizer with
 * formats taken from the app container, wraps it in a RecognizerBundle and hosts it in a
 * RecognizerRunnerView; the fragment's lifecycle callbacks then drive that view in matching order.
 * Each valid result is copied and checked on the UI thread against scanIdsNotificated and
 * App.data's successful scans. A known scan is shown from App.data, and a new one is posted by
 * notificationCheck. Replies to the post arrive on the main thread and add rows through
 * notificationAdd, and isOnError keeps failures to a single error row at a time.
 */
package com.zenredor.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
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

public class BarcodeScanPDF417Fragment extends BaseFragmentNew {

    /**
     * Read after every scan in mScanResultListener; its format flags are set by
     * configureScanFormats before the bundle is built from it.
     */
    private BarcodeRecognizer mRecognizer;
    private RecognizerBundle mRecognizerBundle;
    /**
     * Stays null if setup throws before it is assigned, which is why every lifecycle forward below
     * checks it first.
     */
    private RecognizerRunnerView mRecognizerRunnerView;
    /**
     * Request code passed with the camera permission request made when the runner view reports
     * that permission is denied.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 69;

    @Bind(R.id.camera_view_container)
    ViewGroup cameraViewContainer;
    @Bind(R.id.barcode_capture_notification_ll)
    ViewGroup notificationLl;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * Ids already handled by this fragment instance. Only a failed post takes its id out again, so
     * any other repeat scan of the same id is ignored until the fragment is recreated. It is only
     * read and written on the UI thread.
     */
    private ArrayList<String> scanIdsNotificated = new ArrayList<>();
    /** The posts not yet answered, dropped at destroy because their callbacks add rows here. */
    private final CompositeSubscription scanSubscriptions = new CompositeSubscription();
    /**
     * True while an error row (type 1) is on screen. It is set when that row is added and cleared
     * when the row is swiped or pressed, so a burst of failures adds only one row.
     */
    public boolean isOnError = false;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_barcode_scan_pdf417;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarTitle.setText(App.data.getTranslation().scanActionLabel);

        // Any exception while building the scanner sends the user back and shows the scan error
        // text. Fields assigned before the failure keep their values, and the rest stay null.
        try {
            // Initialize the scanner
            mRecognizer = new BarcodeRecognizer();

            // Enable the configured scan formats
            configureScanFormats();

            // Create recognizer bundle to hold our recognizers
            mRecognizerBundle = new RecognizerBundle(mRecognizer);

            // Create the view that does all the magic
            // Reference to view is kept so we can reuse it when changing configuration
            mRecognizerRunnerView = new RecognizerRunnerView(getContext());

            // Attach the recognizer bundle to the view
            mRecognizerRunnerView.setRecognizerBundle(mRecognizerBundle);

            // Set scan result listener to get the scan results
            mRecognizerRunnerView.setScanResultListener(mScanResultListener);
            // Set camera events listener to get updates for the various camera events
            mRecognizerRunnerView.setCameraEventsListener(mCameraEventsListener);

            // Create the scanner view
            mRecognizerRunnerView.create();
            // Add the runner view to it's container
            cameraViewContainer.addView(mRecognizerRunnerView);


        } catch (Exception e) {
            e.printStackTrace();
            MainFragmentActivity.getInstance().onBackPressed();
            showAndLogError(App.data.getTranslation().scanActionError);
        }

    }

    /**
     * Enables each format named in the container's barcode extension. Only when the container, its
     * extension or its list is null does the scanner fall back to Code 128 alone. A non-null but
     * empty list skips both the loop and the fallback, so it enables no format.
     */
    private void configureScanFormats() {
        if (App.data.getContainer() != null && App.data.getContainer().getBarcodeScanExtension() != null && App.data.getContainer().getBarcodeScanExtension().getScanFormats() != null) {
            for (String scanFormat : App.data.getContainer().getBarcodeScanExtension().getScanFormats()) {
                setupScanFormat(scanFormat);
            }
        } else {
            // Default scanner
            mRecognizer.setScanCode128(true);
        }
    }

    /**
     * Maps one configured name to its recognizer flag by exact, case-sensitive match. For example,
     * "scanQRCode" enables QR, while "scanQrCode" falls to default and changes nothing.
     */
    private void setupScanFormat(final String scanFormat) {
        switch (scanFormat) {
            case "scanQRCode":
                mRecognizer.setScanQrCode(true);
                break;
            case "scanCode128":
                mRecognizer.setScanCode128(true);
                break;
            case "scanAztecCode":
                mRecognizer.setScanAztecCode(true);
                break;
            case "scanCode39":
                mRecognizer.setScanCode39(true);
                break;
            case "scanDataMatrix":
                mRecognizer.setScanDataMatrix(true);
                break;
            case "scanEan13":
                mRecognizer.setScanEan13(true);
                break;
            case "scanEan8":
                mRecognizer.setScanEan8(true);
                break;
            case "scanItf":
                mRecognizer.setScanItf(true);
                break;
            case "scanUpca":
                mRecognizer.setScanUpca(true);
                break;
            case "scanUpce":
                mRecognizer.setScanUpce(true);
                break;
            case "scanPdf417":
                mRecognizer.setScanPdf417(true);
                break;
            default:
                break;
        }
    }

    @Override
    @OnClick(R.id.all_inc_toolbar_back_arrow)
    public void onBackArrowClick() {
        MainFragmentActivity.getInstance().onBackPressed();
    }

    @OnClick(R.id.help_button)
    public void openInfo() {
        MainFragmentActivity.openWebPage("https://docs.example/article/7-how-to-scan-a-badge", "Scan Help", "Scan Help");
    }


    /**
     * The runner view follows the fragment: start here, then resume, pause and stop in the
     * matching callbacks, and destroy last.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mRecognizerRunnerView != null) {
            mRecognizerRunnerView.start();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mRecognizerRunnerView != null) {
            mRecognizerRunnerView.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mRecognizerRunnerView != null) {
            mRecognizerRunnerView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRecognizerRunnerView != null) {
            mRecognizerRunnerView.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts are cancelled first, so no late reply adds rows or writes to App.data
        // after the fragment is gone. Only then is the runner view released.
        scanSubscriptions.unsubscribe();
        if (mRecognizerRunnerView != null) {
            mRecognizerRunnerView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes the new configuration to the existing runner view instead of building a new one.
        if (mRecognizerRunnerView != null) {
            mRecognizerRunnerView.changeConfiguration(newConfig);
        }
    }


    /**
     * Inflates one notification row, tags it and hands its gestures to NotificationViewHolder. The
     * types used in this class are: 0 for a matched scan tagged with its thing id, 1 for the
     * shared error row, 2 when offline, and 3 for no match. Swiping a row removes it. Pressing
     * also removes it, and for type 0 it first opens ThingPopupFragment.
     */
    private void notificationAdd(final String name, final String tag, final int type) {
        final View v = getLayoutInflater().inflate(R.layout.item_notification, null);
        v.setTag(tag);

        NotificationViewHolder viewHolder = new NotificationViewHolder(v, name, type, new NotificationViewHolder.OnGestureListener() {
            @Override
            public void onGestureSwiped(String name) {
                // Closing the error row lets the next failure show a new one.
                if (type == 1) isOnError = false;
                notificationLl.removeView(v);
            }

            @Override
            public void onGesturePressed(int position) {
                if (type == 0) {

                    Bundle b = new Bundle();
                    // A type 0 tag is the thing id as text, so thing id 42 gives tag "42" and
                    // USER_ID 42L. Other types carry tags such as "" for type 3, which are not
                    // numbers, so the parse stays inside the type 0 check.
                    b.putLong("USER_ID", Long.parseLong(tag));
                    b.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                    b.putSerializable("BUNDLE_COMMUNITY", App.getInstance().data.getSwipeActiveCommunity());
                    b.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                    b.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);

                    MainFragmentActivity.getInstance().addFragment(new ThingPopupFragment(), b, ThingPopupFragment.class.getSimpleName(), "Right", "Right");
                }
                if (type == 1) isOnError = false;
                notificationLl.removeView(v);
            }
        });

        viewHolder.setGesture();
        notificationLl.addView(v);
    }

    // Sends the scanned id to the server and shows a notification for the outcome
    private void notificationCheck(final String scanId) {
        NLog.d(TAG, "notificationCheck: " + scanId);

        // When offline, no request is made and a type 2 row shows the raw scan id. The id stays in
        // scanIdsNotificated and in App.data's scanned badge ids, so rescanning it in this
        // fragment is ignored.
        if (!RetrofitApi.getInstance().checkIfInternet(getContext())) {
            notificationAdd(scanId, scanId + "", 2);
        } else {


            // Container and user ids go into the request as text. The call runs on a new thread
            // and its callbacks on the main thread because they add views. The subscription is
            // kept so onDestroy can cancel it.
            scanSubscriptions.add(RetrofitApi.getInstance().getApiInterface().postScanIds(App.getCurrentContainerId() + "", App.getInstance().getCurrentUserId() + "", new PostScanId(scanId))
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
                            // A failed post drops the id from the scanned-badge list and from
                            // scanIdsNotificated, so scanning it again posts it again.
                            App.data.removeScannedBadgeId(scanId);
                            scanIdsNotificated.remove(scanId);
                            // Only one error row at a time: three failed posts in a row show one
                            // row, yet all three ids are cleared so each can be posted again.
                            if (!isOnError) {
                                notificationAdd("", "00", 1);
                                isOnError = true;
                            }
                        }

                        @Override
                        public void onNext(BaseArrayModel<Scan> scanBaseArrayModel) {

                            if (!scanBaseArrayModel.data.isEmpty()) {
                                NLog.d(TAG, "oNext: " + scanBaseArrayModel.data.get(0).getName());
                            }

                            // An empty reply means no match, shown as a type 3 row.
                            if (scanBaseArrayModel.data.isEmpty()) {
                                notificationAdd("", "", 3);
                            }

                            // Each returned item is copied into a new Scan carrying this scan id,
                            // recorded with App.data, and given its own type 0 row tagged with its
                            // thing id. A reply with two items therefore adds two rows.
                            for (int i = 0; i < scanBaseArrayModel.data.size(); i++) {
                                Scan scan = new Scan();
                                scan.setScanId(scanId);
                                scan.setName(scanBaseArrayModel.data.get(i).getName());
                                scan.setThingId(scanBaseArrayModel.data.get(i).getThingId());
                                App.data.addSuccessfulScan(scan);
                                App.data.removeScannedBadgeId(scanId);
                                notificationAdd(scanBaseArrayModel.data.get(i).getName(), scanBaseArrayModel.data.get(i).getThingId() + "", 0);
                            }
                        }
                    }));

        }
    }


    // this event listener will be notified about changes in camera setup.
    private final CameraEventsListener mCameraEventsListener = new CameraEventsListener() {

        // Camera events other than a permission denial are ignored.
        @Override
        public void onError(Throwable exc) {

        }

        @Override
        public void onCameraPreviewStarted() {

        }

        @Override
        public void onCameraPreviewStopped() {

        }

        @Override
        public void onAutofocusStarted(Rect[] areas) {

        }

        @Override
        public void onAutofocusStopped(Rect[] areas) {

        }

        @Override
        public void onAutofocusFailed() {

        }

        @Override
        @TargetApi(23)
        public void onCameraPermissionDenied() {
            // Camera permission denied. User should grant the permission to this app.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
        }
    };

    // this event listener will be notified about scan results.
    private final ScanResultListener mScanResultListener = new ScanResultListener() {
        @Override
        public void onScanningDone(@NonNull final RecognitionSuccessType recognitionSuccessType) {
            // The recognizer's result is read on every callback. Only a Valid state leads to a
            // notification; other states just restart scanning below.
            BarcodeRecognizer.Result result = mRecognizer.getResult();

            Recognizer.Result.State resultState = result.getResultState();
            if (resultState == Recognizer.Result.State.Valid) {
                // Cloned because the Runnable runs later on the UI thread, while
                // resetRecognitionState below acts on the recognizer's result straight away.
                final BarcodeRecognizer.Result immutableCopy = result.clone();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Deduplicates by decoded text. An id already seen in this fragment is
                        // ignored. Otherwise the id is marked, and a scan that App.data already
                        // holds is shown from there without a post, while a new one is recorded as
                        // a scanned badge id and posted.
                        String scanId = immutableCopy.getStringData();

                        if (scanIdsNotificated.contains(scanId)) {
                            NLog.d(TAG, "Already scanned");
                        } else {
                            scanIdsNotificated.add(scanId);
                            Scan successfulScan = App.data.getSuccessfulScan(scanId);
                            if (successfulScan == null) {
                                App.data.addScannedBadgeId(scanId);
                                notificationCheck(scanId);
                            } else {
                                NLog.d(TAG, "Scan already exists");

                                if (successfulScan != null) {
                                    notificationAdd(successfulScan.getName(), successfulScan.getThingId() + "", 0);
                                }
                            }
                        }
                    }
                });
            }

            // Runs after every result, valid or not: the state is cleared and scanning is paused
            // then resumed so the next code can be read.
            mRecognizerRunnerView.resetRecognitionState();
            mRecognizerRunnerView.pauseScanning();
            mRecognizerRunnerView.resumeScanning(true);
        }
    };

}
