package com.android.mms.ui;

/**
 * Queries the conversation list again.
 */
class RefreshRunnable implements Runnable {
    final ConversationListFragment fragment;

    RefreshRunnable(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startAsyncQuery();
    }
}
