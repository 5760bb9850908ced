/*
 * Shows a QR code for the scan ID passed in the arguments, titled with the container's name or
 * else the app name. An AsyncTask draws the code: onPreExecute shows a pulsing progress view,
 * doInBackground encodes the ID into an 800 by 800 bitmap off the main thread, and onPostExecute
 * hides the progress view and sets the image. Both UI steps first check that the views still
 * exist.
 */
package com.zenredor.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

public class ProfileQRCodeFragment extends BaseFragmentNew {

    /**
     * Holds one shared fragment; getInstance creates it on the first call and returns that same
     * object after that.
     */
    private static ProfileQRCodeFragment instance = null;

    public static final String ARGS_SCAN_ID = "ARGS_SCAN_ID";

    /**
     * Width and height in pixels of both the encoded matrix and the bitmap.
     */
    public static final int QR_CODE_IMAGE_SIZE = 800;

    @Bind(R.id.toolbar_title)
    TextView title;
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.progress_container)
    View progressContainer;
    @Bind(R.id.progress_dot)
    ImageView progressDot;
    @Bind(R.id.progress_edge)
    ImageView progressEdge;

    private String scanID;

    public static ProfileQRCodeFragment getInstance() {
        if (instance == null) {
            instance = new ProfileQRCodeFragment();
        }

        return instance;
    }

    @Override
    public void initResources(View v) {
        NFontContainer.setFont(App.latoBold, title);

        scanID = getArguments().getString(ARGS_SCAN_ID);

        String sponsorName;
        if (App.data.getContainer() != null) {
            sponsorName = App.data.getContainer().getName();
        } else {
            sponsorName = Properties.getInstance().APP_NAME;
        }

        String titleText = App.data.getTranslation().profileQRCodeText;
        // Every [event_name] placeholder in the translated text is replaced by that name.
        titleText = titleText.replace("[event_name]", sponsorName);
        title.setText(titleText);
        // scanID must be read before this call, because the background task encodes it.
        generateQR();

        initProgressAnimation();

        UIUtils.setImageGlobalTint(progressDot);
        UIUtils.setImageGlobalTint(progressEdge);
    }

    private void generateQR() {
        QRGeneratingAsyncTask qrGeneratingAsyncTask = new QRGeneratingAsyncTask();
        qrGeneratingAsyncTask.execute();
    }

    @OnClick(R.id.btn_back)
    public void onBackClicked(View v) {
        MainFragmentActivity.getInstance().onBackPressed();
    }

    private void showProgress() {
        // Guards against the task finishing after the views were unbound or the fragment was
        // detached.
        if (progressContainer != null && !isDetached()) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressContainer != null && !isDetached()) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    protected void initProgressAnimation() {
        Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        progressEdge.startAnimation(pulse);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_photo_fullscreen;
    }

    @Override
    public void setFragment() {

    }

    private class QRGeneratingAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            QRCodeWriter writer = new QRCodeWriter();

            try {
                // Encoding at the full output size gives one matrix cell per bitmap pixel, so the
                // loop below copies the matrix without any scaling.
                BitMatrix bitMatrix = writer.encode(scanID, BarcodeFormat.QR_CODE, QR_CODE_IMAGE_SIZE, QR_CODE_IMAGE_SIZE, null);
                Bitmap bmp = Bitmap.createBitmap(QR_CODE_IMAGE_SIZE, QR_CODE_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
                // Sets pixels one at a time: 800 times 800 is 640,000 setPixel calls per code,
                // which is why this runs in the background.
                for (int x = 0; x < QR_CODE_IMAGE_SIZE; x++) {
                    for (int y = 0; y < QR_CODE_IMAGE_SIZE; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                return bmp;
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);

            hideProgress();

            if (bmp == null) {
                return;
            }
            // Progress is hidden before this check, so a null bitmap leaves the image view empty
            // with no spinner.
            if (image != null && !isDetached()) {
                image.setImageBitmap(bmp);
            }
        }
    }
}
