package com.android.mms.ui;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

/**
 * Posted when the draft file is written: deletes obsolete threads once no draft is being saved,
 * retrying every 100 ms until then.
 */
class PendingUpdateRunnable implements Runnable {
    final ConversationList conversationList;

    PendingUpdateRunnable(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void run() {
        if (BusyStateManager.getInstance().isBusy()) {
            MmsLog.debug("ConversationList", "mPendingUpdateRunnable saving draft, trying again");
            conversationList.mHandler.removeCallbacks(this);
            conversationList.mHandler.postDelayed(this, 100);
        } else {
            // Completion arrives in ThreadListQueryHandler under DELETE_OBSOLETE_THREADS_TOKEN.
            Conversation.startDeleteObsoleteThreads(conversationList.mQueryHandler, 1803);
        }
    }
}
