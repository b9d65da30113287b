package com.teltario.doitlater;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Screenshots travel to the task app inside a broadcast, so they are scaled down and compressed.
 */
class BitmapUtil {
    private static final int MAX_SIDE_DP = 240;

    static Bitmap processBitmap(Context context, Bitmap bitmap) {
        int maxSide = (int) (MAX_SIDE_DP * context.getResources().getDisplayMetrics().density);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
