/*
 * Logs whether BusyStateManager reports busy, then starts Conversation.detectMissingThreadsAsync;
 * the busy state is only logged and does not gate the detection.
 */
package com.android.mms.ui;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

class MissingThreadsRunnable implements Runnable {
    final ConversationListFragment fragment;

    MissingThreadsRunnable(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MmsLog.debug("ConversationListFragment", "mDetectMissingThreadsRunnable getSavingDraft(): " + BusyStateManager.getInstance().isBusy());
        Conversation.detectMissingThreadsAsync();
    }
}
