/*
 * Saves the shared RecentContactsManager instance when run, and does nothing else.
 */
package com.android.mms.ui;

class SaveDraftRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;

    SaveDraftRunnable2(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RecentContactsManager.getInstance().save();
    }
}
