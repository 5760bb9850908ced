/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * the camera view that runs the recognizers. There is no camera here: the view shows nothing, its
 * preview runs between resume() and pause(), and scanning can be paused and resumed. What the camera
 * would see is handed in by the run (showToCamera): a code given as its format and text, or an image
 * that ZXing reads.
 */
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.CameraEventsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RecognizerRunnerView extends FrameLayout {

    private RecognizerBundle recognizerBundle;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private boolean scanning;

    /** The views whose camera preview runs. */
    private static final List<RecognizerRunnerView> previews = new ArrayList<>();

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
        previews.add(this);
        cameraEventsListener.onCameraPreviewStarted();
    }

    public void pause() {
        previews.remove(this);
        cameraEventsListener.onCameraPreviewStopped();
    }

    /**
     * The camera's part, played by the run: a code of this format and text is held before the camera.
     * Each view that is scanning reads it when one of its recognizers scans the format.
     */
    public static void showToCamera(BarcodeFormat format, String text) {
        for (RecognizerRunnerView view : new ArrayList<>(previews)) {
            view.see(recognizer -> recognizer.recognize(format, text));
        }
    }

    /** An image held before the camera, which the recognizers read with ZXing. */
    public static void showToCamera(Bitmap image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        for (RecognizerRunnerView view : new ArrayList<>(previews)) {
            view.see(recognizer -> recognizer.recognize(bitmap));
        }
    }

    private void see(Predicate<BarcodeRecognizer> reads) {
        if (!scanning) {
            return;
        }
        for (Recognizer recognizer : recognizerBundle.getRecognizers()) {
            if (recognizer instanceof BarcodeRecognizer && reads.test((BarcodeRecognizer) recognizer)) {
                scanResultListener.onScanningDone(RecognitionSuccessType.SUCCESSFUL);
                return;
            }
        }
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
