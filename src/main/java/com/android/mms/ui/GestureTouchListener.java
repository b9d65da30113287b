/*
 * Hands every touch on its view to the list item's gesture detector and returns whether the
 * detector consumed it.
 */
package com.android.mms.ui;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final MessageListItem listItem;

    GestureTouchListener(MessageListItem item) {
        listItem=item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return listItem.mGestureDetector.onTouchEvent(event);
    }
}
