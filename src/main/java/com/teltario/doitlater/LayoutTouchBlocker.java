/*
 * Consumes every touch on the overlay's inner layout so that no touch passes through to views
 * beneath it.
 */
package com.teltario.doitlater;

import android.view.MotionEvent;
import android.view.View;

class LayoutTouchBlocker implements View.OnTouchListener {
    final ScreenshotAnimation owner;
    LayoutTouchBlocker(ScreenshotAnimation owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
