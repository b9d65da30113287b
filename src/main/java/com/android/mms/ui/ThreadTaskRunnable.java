package com.android.mms.ui;

import com.android.mms.transaction.TransactionHelper;

class ThreadTaskRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final long threadId;
    ThreadTaskRunnable(ComposeMessageFragment host, long id) {
        fragment = host;
        threadId = id;
    }
    /**
     * Updates the notifications of the stored thread, as its failed messages may have changed.
     */
    public void run() {
        TransactionHelper.updateNotification(fragment.getActivity(), threadId);
    }
}
