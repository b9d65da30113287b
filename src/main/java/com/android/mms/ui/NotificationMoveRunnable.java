/*
 * Moves one thread into or out of the notification group through NotificationMsgUtils, with
 * mToggleFlag choosing the direction. The moved count then goes to NotificationMoveUiRunnable on
 * the UI thread.
 */
package com.android.mms.ui;

import java.util.ArrayList;

import com.android.mms.data.Conversation;
import com.android.mms.notification.NotificationMsgUtils;

class NotificationMoveRunnable implements Runnable {
    final ConversationList conversationList;
    final Conversation thread;

    NotificationMoveRunnable(final ConversationList conversationList,
            final Conversation thread) {
        this.conversationList = conversationList;
        this.thread = thread;
    }

    @Override
    public void run() {
        // The single thread id is wrapped in a list because moveMessagesByThreads takes a list of
        // ids.
        final ArrayList<Long> threadIds = new ArrayList<Long>();
        threadIds.add(thread.getThreadId());
        // 4 moves out of notification, 3 moves to notification
        int moveThreads = NotificationMsgUtils
                .moveMessagesByThreads(
                        conversationList,
                        conversationList.mToggleFlag ? 4 : 3,
                        threadIds);
        conversationList.runOnUiThread(new NotificationMoveUiRunnable(this,
                moveThreads));
    }
}
