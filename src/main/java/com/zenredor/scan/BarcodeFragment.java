/*
 * A scan starts on its own the first time the view is built, and again each time the scan button
 * is pressed. The scanner app's answer arrives in onActivityResult, which hands the code to send.
 * send first checks the codes already matched, then records the code in App.data's scanned-badge
 * list, and posts it only when online; the post runs on a new thread and its answer returns on the
 * main thread. Every outcome adds one swipeable row to notificationLl, typed 0 for a match, 1 for
 * an error, 2 for offline and 3 for no match.
 */
package com.zenredor.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Scan;
import com.zenredor.util.retrofit.postmodels.PostScanId;

import dk.taltaren.utils.NLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Badge scanning with the device's own scanner app (the container's badge_scan extension asks for
 * a system scan): each code it returns is posted as BarcodeScanPDF417Fragment posts its codes, with
 * one row per outcome. A code scanned offline stays queued for MainFragmentActivity to send.
 */
public class BarcodeFragment extends BaseFragmentNew {

    /** The scanner app's intent; it answers the code in EXTRA_SCAN_RESULT. */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /**
     * The request code lets onActivityResult tell this scan's answer apart from other results the
     * fragment receives.
     */
    static final int REQUEST_SCAN = 70;

    private ViewGroup notificationLl;
    /** The posts not yet answered, dropped at destroy because their callbacks add rows here. */
    private final CompositeSubscription scanSubscriptions = new CompositeSubscription();

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_barcode;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notificationLl = view.findViewById(R.id.barcode_capture_notification_ll);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(App.data.getTranslation().scanActionLabel);
        Button scanButton = view.findViewById(R.id.scan_button);
        scanButton.setText(App.data.getTranslation().scanHeader);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        view.findViewById(R.id.all_inc_toolbar_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackArrowClick();
            }
        });
        // A restored fragment does not open the scanner again by itself; the user presses the scan
        // button instead.
        if (savedInstanceState == null) {
            scan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanSubscriptions.unsubscribe();
    }

    private void scan() {
        try {
            // Without a scanner app installed, the intent has no handler and the start throws, so
            // an error is shown instead.
            startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            showAndLogError(App.data.getTranslation().scanActionError);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request, or an answer without a code is ignored, so no row is
        // added.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_SCAN_RESULT) != null) {
            send(data.getStringExtra(EXTRA_SCAN_RESULT));
        }
    }

    /** A code already matched shows its stored row; a new one is queued, then posted. */
    private void send(final String scanId) {
        Scan successfulScan = App.data.getSuccessfulScan(scanId);
        if (successfulScan != null) {
            // The row gets type 0 and the stored thing id, so pressing it opens that thing's card
            // without asking the server again.
            addRow(successfulScan.getName(), successfulScan.getThingId(), 0);
            return;
        }
        // The code is recorded before the online check, so an offline code stays in that list;
        // every server answer removes it again.
        App.data.addScannedBadgeId(scanId);
        if (!RetrofitApi.getInstance().checkIfInternet(getContext())) {
            // A type 2 row shows the raw code as its name, since nothing is known about the code
            // yet.
            addRow(scanId, 0, 2);
            return;
        }
        // subscribeOn runs the request off the main thread, and observeOn brings onNext and
        // onError back to it, where adding views is allowed.
        scanSubscriptions.add(RetrofitApi.getInstance().getApiInterface().postScanIds(App.getCurrentContainerId() + "", App.getCurrentUserId() + "", new PostScanId(scanId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<Scan>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        NLog.e(TAG, e);
                        // A failed post forgets the code and shows a type 1 error row with no
                        // name.
                        App.data.removeScannedBadgeId(scanId);
                        addRow("", 0, 1);
                    }

                    @Override
                    public void onNext(BaseArrayModel<Scan> scans) {
                        // An empty list means the server matched nothing, so the code is dropped
                        // and a type 3 row is shown.
                        if (scans.data.isEmpty()) {
                            App.data.removeScannedBadgeId(scanId);
                            addRow("", 0, 3);
                        }
                        // Each match is stored with the scanned code so that a later scan of it is
                        // found by getSuccessfulScan, and each match gets its own row; two matches
                        // give two rows.
                        for (Scan found : scans.data) {
                            found.setScanId(scanId);
                            App.data.addSuccessfulScan(found);
                            App.data.removeScannedBadgeId(scanId);
                            addRow(found.getName(), found.getThingId(), 0);
                        }
                    }
                }));
    }

    /** Type as NotificationViewHolder reads it; pressing a matched row (0) opens the thing's card. */
    private void addRow(String name, final long thingId, final int type) {
        final View row = getLayoutInflater().inflate(R.layout.item_notification, notificationLl, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(row, name, type, new NotificationViewHolder.OnGestureListener() {
            @Override
            public void onGestureSwiped(String name) {
                notificationLl.removeView(row);
            }

            @Override
            public void onGesturePressed(int position) {
                // Only matched rows open a card; any press removes the row, just as a swipe does.
                if (type == 0) {
                    Bundle args = new Bundle();
                    args.putLong("USER_ID", thingId);
                    args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                    args.putSerializable("BUNDLE_COMMUNITY", App.data.getSwipeActiveCommunity());
                    args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                    args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                    MainFragmentActivity.getInstance().addFragment(new ThingPopupFragment(), args, ThingPopupFragment.class.getSimpleName(), "Right", "Right");
                }
                notificationLl.removeView(row);
            }
        });
        viewHolder.setGesture();
        notificationLl.addView(row);
    }
}
