/*
 * Consumes every touch on the overlay's outer container so that no touch passes through to views
 * beneath it.
 */
package com.teltario.doitlater;

import android.view.MotionEvent;
import android.view.View;

class RootTouchBlocker implements View.OnTouchListener {
    final ScreenshotAnimation owner;
    RootTouchBlocker(ScreenshotAnimation owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
