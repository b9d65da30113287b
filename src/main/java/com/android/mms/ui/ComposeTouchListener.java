/*
 * Touch listener that, while the recipients panel is hidden (View.GONE), consumes every touch and
 * on finger lift (ACTION_UP) shows the panel again and focuses the recipients editor.
 */
package com.android.mms.ui;

import android.view.MotionEvent;
import android.view.View;

class ComposeTouchListener implements View.OnTouchListener {
    final ComposeMessageActivity activity;

    ComposeTouchListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (activity.mRecipientsPanel != null && activity.mRecipientsPanel.getVisibility() == 8) {
            if (event.getAction() == 1) {
                activity.mRecipientsPanel.setVisibility(0);
                if (activity.recipientsEditor != null) {
                    activity.recipientsEditor.requestFocus();
                }
            }
            return true;
        }
        // With the panel visible or absent the touch is not consumed, and the view handles it
        // normally.
        return false;
    }
}
