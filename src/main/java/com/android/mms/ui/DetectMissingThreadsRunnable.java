/*
 * Logs whether BusyStateManager reports busy, then starts Conversation.detectMissingThreadsAsync.
 * The busy state is only logged and never stops the detection.
 */
package com.android.mms.ui;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

class DetectMissingThreadsRunnable implements Runnable {
    final ConversationList conversationList;

    DetectMissingThreadsRunnable(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void run() {
        MmsLog.debug(
                "ConversationList",
                "mDetectMissingThreadsRunnable getSavingDraft(): "
                        + BusyStateManager.getInstance().isBusy());
        Conversation.detectMissingThreadsAsync();
    }
}
