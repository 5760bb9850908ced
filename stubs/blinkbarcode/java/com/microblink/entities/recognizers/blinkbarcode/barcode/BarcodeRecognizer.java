/*
 * Stand-in for Microblink's BlinkBarcode SDK (not served), which reads barcodes from the camera:
 * the barcode recognizer: the formats it reads (as ZXing's BarcodeFormat) and the text of the last
 * code it read. What the camera sees reaches it through RecognizerRunnerView.showToCamera.
 */
package com.microblink.entities.recognizers.blinkbarcode.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.microblink.entities.recognizers.Recognizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class BarcodeRecognizer extends Recognizer {

    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    private Result result = new Result(null);

    private void setFormat(BarcodeFormat format, boolean scan) {
        if (scan) {
            formats.add(format);
        } else {
            formats.remove(format);
        }
    }

    public void setScanAztecCode(boolean scan) {
        setFormat(BarcodeFormat.AZTEC, scan);
    }

    public void setScanCode128(boolean scan) {
        setFormat(BarcodeFormat.CODE_128, scan);
    }

    public void setScanCode39(boolean scan) {
        setFormat(BarcodeFormat.CODE_39, scan);
    }

    public void setScanDataMatrix(boolean scan) {
        setFormat(BarcodeFormat.DATA_MATRIX, scan);
    }

    public void setScanEan13(boolean scan) {
        setFormat(BarcodeFormat.EAN_13, scan);
    }

    public void setScanEan8(boolean scan) {
        setFormat(BarcodeFormat.EAN_8, scan);
    }

    public void setScanItf(boolean scan) {
        setFormat(BarcodeFormat.ITF, scan);
    }

    public void setScanPdf417(boolean scan) {
        setFormat(BarcodeFormat.PDF_417, scan);
    }

    public void setScanQrCode(boolean scan) {
        setFormat(BarcodeFormat.QR_CODE, scan);
    }

    public void setScanUpca(boolean scan) {
        setFormat(BarcodeFormat.UPC_A, scan);
    }

    public void setScanUpce(boolean scan) {
        setFormat(BarcodeFormat.UPC_E, scan);
    }

    /** Reads a code of the format with this text, if the format is one it scans; whether it did. */
    public boolean recognize(BarcodeFormat format, String text) {
        if (!formats.contains(format)) {
            return false;
        }
        result = new Result(text);
        return true;
    }

    /** Reads the image with ZXing in the formats it scans; whether it found a code. */
    public boolean recognize(BinaryBitmap image) {
        if (formats.isEmpty()) {
            return false;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, true);
        try {
            result = new Result(new MultiFormatReader().decode(image, hints).getText());
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public void reset() {
        result = new Result(null);
    }

    public static class Result extends Recognizer.Result {

        private final String stringData;

        private Result(String stringData) {
            this.stringData = stringData;
        }

        @Override
        public State getResultState() {
            return stringData == null ? State.Empty : State.Valid;
        }

        public String getStringData() {
            return stringData;
        }

        /** A copy that later recognitions leave as it is. */
        @Override
        public Result clone() {
            return new Result(stringData);
        }
    }
}
