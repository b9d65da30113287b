/*
 * Pairs a bitmap with a shouldRecycle flag, both fixed at construction.
 */
package com.android.mms.util;

import android.graphics.Bitmap;

public class BitmapHolder {
    public final Bitmap mBitmap;
    public final boolean shouldRecycle;
    
    public BitmapHolder(Bitmap bitmap, boolean shouldRecycle) {
        this.mBitmap = bitmap;
        this.shouldRecycle = shouldRecycle;
    }
}
