/*
 * Marks every SMS and then every MMS message as read using the given context. Unless silent is
 * set, it then refreshes all message notifications, passing -2 as the thread argument.
 */
package com.android.mms.data;

import android.content.Context;

import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;

final class MarkAllReadRunnable implements Runnable {
    final Context context;
    final boolean silent;


    MarkAllReadRunnable(Context ctx, boolean silent) {
        context = ctx;
        this.silent = silent;
    }

    @Override
    public void run() {
        MmsLog.debug("Mms/conv", "markAllConversationsAsRead +++");
        Conversation.markAllSmsAsRead(context, silent);
        Conversation.markAllMmsAsRead(context, silent);
        MmsLog.debug("Mms/conv", "markAllConversationsAsRead ---");
        if (!silent) {
            TransactionHelper.blockingUpdateAllNotifications(context,
                    -2L);
        }
    }
}
