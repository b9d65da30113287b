/*
 * Gesture listener that consumes double taps; other gestures keep the default of
 * SimpleOnGestureListener, which does not consume them.
 */
package com.android.mms.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MessageListGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MessageListItem listItem;

    MessageListGestureListener(MessageListItem item) {
        listItem = item;
    }

    // Consume double taps so they trigger nothing.
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        return true;
    }
}
