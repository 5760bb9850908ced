package io.pellatro.mapwizesdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.pellatro.mapwizeformapbox.R;

/**
 * The markers where a route changes floor.
 */
final class ConnectorIcons {

    private static final int SIZE_DP = 32;

    private ConnectorIcons() {
    }

    /**
     * A placeholder: a disc, in the main colour where the route leaves the floor and grey where it
     * comes in, marked with an arrow up or down and the number of the other floor.
     */
    @NonNull
    static Bitmap getIcon(@NonNull Context context, boolean out, @NonNull Double floor, boolean up, String connectorType) {
        int size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(out ? ContextCompat.getColor(context, R.color.pellatro_main_color) : Color.GRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        String floorName = floor % 1 == 0 ? String.valueOf(floor.intValue()) : String.valueOf(floor);
        canvas.drawText((up ? "\u2191" : "\u2193") + floorName, size / 2f, size * 0.6f, paint);
        return bitmap;
    }
}
