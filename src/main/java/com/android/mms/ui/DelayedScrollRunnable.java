package com.android.mms.ui;

/**
 * Scrolls the message list to its last item.
 */
class DelayedScrollRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    DelayedScrollRunnable(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.smoothScrollToEnd(true, 0);
    }
}
