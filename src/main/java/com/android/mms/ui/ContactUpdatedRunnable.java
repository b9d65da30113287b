package com.android.mms.ui;

/**
 * Redraws the message list after a contact changed; adapter changes must run on the UI thread.
 */
class ContactUpdatedRunnable implements Runnable {
    final ComposeMessageActivity activity;

    ContactUpdatedRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageListAdapter.notifyDataSetChanged();
    }
}
