package com.android.mms.ui;

import android.view.View;

/**
 * Lays the two panes out again when the content view changes size, as in a split window.
 */
class ContentLayoutChangeListener implements View.OnLayoutChangeListener {
    final ConversationListPad pad;

    ContentLayoutChangeListener(ConversationListPad pad) {
        this.pad = pad;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            pad.reloadLayout();
        }
    }
}
