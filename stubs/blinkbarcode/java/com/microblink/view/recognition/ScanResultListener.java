/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * told when a RecognizerRunnerView has read a code.
 */
package com.microblink.view.recognition;

import com.microblink.recognition.RecognitionSuccessType;

public interface ScanResultListener {

    void onScanningDone(RecognitionSuccessType recognitionSuccessType);
}
