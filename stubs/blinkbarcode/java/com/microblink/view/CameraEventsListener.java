/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * what a RecognizerRunnerView tells of its camera.
 */
package com.microblink.view;

import android.graphics.Rect;

public interface CameraEventsListener {

    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onError(Throwable exc);

    void onCameraPermissionDenied();

    void onAutofocusStarted(Rect[] areas);

    void onAutofocusStopped(Rect[] areas);

    void onAutofocusFailed();
}
