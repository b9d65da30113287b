/*
 * Reports the result of a notification move. When at least one thread moved, it requeries the list
 * and notifies the adapter.
 */
package com.android.mms.ui;

import com.android.mms.notification.NotificationMsgUtils;

class NotificationMoveUiRunnable implements Runnable {
    final NotificationMoveRunnable task;
    final int result;

    NotificationMoveUiRunnable(
            final NotificationMoveRunnable notificationMoveRunnable,
            final int moveThreads) {
        this.task = notificationMoveRunnable;
        this.result = moveThreads;
    }

    @Override
    public void run() {
        NotificationMsgUtils.postMoveResult(task.conversationList, result,
                !task.conversationList.mToggleFlag);
        // A count of zero or less leaves the list as it is. Otherwise any pending 101 is removed
        // first, so only one requery is queued.
        if (result > 0) {
            task.conversationList.mHandler
                    .removeMessages(101);
            task.conversationList.mHandler
                    .sendEmptyMessage(101);
            task.conversationList.mListAdapter.notifyDataSetChanged();
        }
    }
}
