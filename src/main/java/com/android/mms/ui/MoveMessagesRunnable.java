/*
 * Moves one thread between private and general storage with ComposeUtils.moveThreads, taking the
 * direction from the list's current mode. It then passes the returned count to
 * MoveMessagesUiRunnable through runOnUiThread, so the result is shown on the UI thread.
 */
package com.android.mms.ui;

import java.util.ArrayList;

import com.android.mms.data.Conversation;

class MoveMessagesRunnable implements Runnable {
    final ConversationList conversationList;
    final Conversation thread;

    MoveMessagesRunnable(final ConversationList conversationList,
            final Conversation thread) {
        this.conversationList = conversationList;
        this.thread = thread;
    }

    @Override
    public void run() {
        final ArrayList<Long> threadIds = new ArrayList<Long>();
        threadIds.add(thread.getThreadId());
        // 2 moves to general, 1 moves to private
        int moveThreads = ComposeUtils
                .moveThreads(conversationList,
                        conversationList.isPrivateMode() ? 2 : 1, threadIds);
        conversationList.runOnUiThread(new MoveMessagesUiRunnable(this,
                moveThreads));
    }
}
