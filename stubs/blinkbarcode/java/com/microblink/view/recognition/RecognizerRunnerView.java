/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * the camera view that runs the recognizers. There is no camera here: the view shows nothing, its
 * preview runs between resume() and pause(), and scanning can be paused and resumed.
 */
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.view.CameraEventsListener;

public class RecognizerRunnerView extends FrameLayout {

    private RecognizerBundle recognizerBundle;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private boolean scanning;

    public RecognizerRunnerView(Context context) {
        super(context);
    }

    public void setRecognizerBundle(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    public void setScanResultListener(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public void setCameraEventsListener(CameraEventsListener cameraEventsListener) {
        this.cameraEventsListener = cameraEventsListener;
    }

    public void create() {
        resetRecognitionState();
    }

    public void start() {
        scanning = true;
    }

    public void resume() {
        cameraEventsListener.onCameraPreviewStarted();
    }

    public void pause() {
        cameraEventsListener.onCameraPreviewStopped();
    }

    public void stop() {
        scanning = false;
    }

    public void destroy() {
        recognizerBundle = null;
    }

    /** The view lays nothing out by orientation. */
    public void changeConfiguration(Configuration newConfig) {
    }

    public void resetRecognitionState() {
        for (Recognizer recognizer : recognizerBundle.getRecognizers()) {
            recognizer.reset();
        }
    }

    public void pauseScanning() {
        scanning = false;
    }

    public void resumeScanning(boolean resetState) {
        if (resetState) {
            resetRecognitionState();
        }
        scanning = true;
    }
}
