/*
 * Starts a thread delete. It asks the list's handler to show the progress dialog after 500 ms,
 * then deletes every thread when threadIds is null, or only the given ids otherwise.
 */
package com.android.mms.ui;

import android.os.Bundle;
import android.os.Message;

import java.util.Collection;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;

class ThreadActionRunnable implements Runnable {
    final ThreadSelectionCallback owner;
    final Collection threadIds;
    final boolean markRead;

    ThreadActionRunnable(
            final ThreadSelectionCallback threadSelectionCallback,
            final Collection threadIds, final boolean markRead) {
        this.owner = threadSelectionCallback;
        this.threadIds = threadIds;
        this.markRead = markRead;
    }

    @Override
    public void run() {
        final Message msg = Message.obtain();
        msg.what = 102;
        final Bundle bundle = new Bundle();
        bundle.putLong(
                "BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS",
                500L);
        msg.setData(bundle);
        // Any pending 102 is dropped first, so only one dialog request is queued.
        owner.conversationList.mHandler
                .removeMessages(102);
        owner.conversationList.mHandler.sendMessage(msg);
        // A null collection means delete all: it goes through the query handler with token 1801,
        // and BusyStateManager is refreshed. Both paths pass the negation of markRead.
        if (threadIds == null) {
            Conversation.startDeleteAll(owner.conversationList.mQueryHandler,
                    1801, !markRead,
                    owner.conversationList.isPrivateMode());
            BusyStateManager.getInstance().refresh();

        } else {
            Conversation.deleteThreadsWithListenerAsync(
                    owner.conversationList.getContentResolver(), threadIds,
                    !markRead, owner.conversationList.mThreadIdsCallback,
                    owner.conversationList.isPrivateMode());
            // Marks a delete as in progress. DeleteThreadsRunnable clears this flag when it
            // finishes.
            owner.conversationList.mDeletingMsgs = true;
        }
    }
}
