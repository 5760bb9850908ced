/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * how a recognition ended.
 */
package com.microblink.recognition;

public enum RecognitionSuccessType {
    UNSUCCESSFUL, SUCCESSFUL
}
