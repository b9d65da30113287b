/*
 * Callback the player thread calls with each bitmap as it is shown.
 */
package com.teltario.commonui.gif;

import android.graphics.Bitmap;

public interface FrameListener {
    public void onFrame(Bitmap frame);
}
