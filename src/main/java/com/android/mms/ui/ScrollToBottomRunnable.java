package com.android.mms.ui;

/**
 * Scrolls the message list to its last row.
 */
class ScrollToBottomRunnable implements Runnable {
    final ComposeMessageActivity activity;

    ScrollToBottomRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.smoothScrollToEnd(true, 0);
    }
}
