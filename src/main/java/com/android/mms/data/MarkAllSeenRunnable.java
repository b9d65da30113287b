/*
 * Marks every SMS and then every MMS message as seen, blocking on each step. When not silent, it
 * then refreshes all notifications and afterwards the unread badge. Silent mode performs only the
 * database updates and leaves notification and badge state untouched.
 */
package com.android.mms.data;

import android.content.Context;

import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.android.mms.util.UnreadBadgeUtils;

final class MarkAllSeenRunnable implements Runnable {
    final Context context;
    final boolean silent;

    MarkAllSeenRunnable(Context ctx, boolean silent) {
        context = ctx;
        this.silent = silent;
    }

    @Override
    public void run() {
        MmsLog.debug("Mms/conv", "Conversation.markAllConversationsAsSeen.run");
        Conversation.blockingMarkAllSmsMessagesAsSeen(context, silent);
        Conversation.blockingMarkAllMmsMessagesAsSeen(context, silent);
        if (!silent) {
            TransactionHelper.blockingUpdateAllNotifications(context,
                    -2L);
            UnreadBadgeUtils.updateBadge(context, false, true);
        }
    }
}
