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
     * Marks the stored thread as read, using the fragment's activity as context.
     */
    public void run() {
        TransactionHelper.markThreadRead(fragment.getActivity(), threadId);
    }
}
