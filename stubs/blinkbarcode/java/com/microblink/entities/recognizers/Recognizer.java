/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * a recognizer and its result; see RecognizerRunnerView.
 */
package com.microblink.entities.recognizers;

public abstract class Recognizer {

    public abstract Result getResult();

    /** Drops the result, so the next recognition starts empty. */
    public abstract void reset();

    public abstract static class Result {

        public enum State {
            Empty, Valid
        }

        public abstract State getResultState();
    }
}
