package com.android.mms.ui;

import android.view.View;

/**
 * Scrolls the recipient chips so the last one is in view.
 */
class RecipientsScrollRunnable implements Runnable {
    final ComposeMessageActivity activity;

    RecipientsScrollRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.recipientChipsScrollView != null) {
            activity.recipientChipsScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }
}
