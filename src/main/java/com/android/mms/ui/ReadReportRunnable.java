/*
 * Completion step for the read-report request started by ConversationQueryHandler. It lifts the
 * conversation's mark-as-read block and then marks it read, both in the fragment's private mode.
 * Nothing happens when the conversation is null.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class ReadReportRunnable implements Runnable {
    final ConversationQueryHandler queryHandler;

    ReadReportRunnable(ConversationQueryHandler conversationQueryHandler) {
        this.queryHandler = conversationQueryHandler;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageFragment", "Completed handleReadReport");
        if (this.queryHandler.composeFragment.conversation != null) {
            this.queryHandler.composeFragment.conversation.setMarkAsReadBlocked(false, this.queryHandler.composeFragment.privateMode);
            this.queryHandler.composeFragment.conversation.markAsRead(this.queryHandler.composeFragment.privateMode);
        }
    }
}
