/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * the recognizers that a RecognizerRunnerView runs.
 */
package com.microblink.entities.recognizers;

public class RecognizerBundle {

    private final Recognizer[] recognizers;

    public RecognizerBundle(Recognizer... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer[] getRecognizers() {
        return recognizers;
    }
}
