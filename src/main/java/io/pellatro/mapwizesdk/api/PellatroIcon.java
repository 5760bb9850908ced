package io.pellatro.mapwizesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class PellatroIcon {

    private String iconKey;
    private String dataUrl;

    PellatroIcon(String iconKey, String dataUrl) {
        this.iconKey = iconKey;
        this.dataUrl = dataUrl;
    }

    public Bitmap getBitmap() {
        // Expects a data URL of the form "...base64,<payload>", or plain base64, which is decoded
        // whole. The 7 skipped characters are the length of "base64,". BitmapFactory returns null
        // if the bytes are not an image.
        int base64Position = dataUrl.indexOf("base64,");
        byte[] decodedString = Base64.decode(dataUrl.substring(base64Position < 0 ? 0 : base64Position + 7), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public String getIconKey() {
        return iconKey;
    }

}
