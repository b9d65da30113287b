/*
 * Runs on a worker thread after threads have been deleted. It evicts cached contacts, rebuilds the
 * conversation cache, then refreshes the list, new-message and send-failed notifications, unread
 * badge and widget. It ends by cancelling any pending dialog show (103) and sending 105.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.os.Bundle;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.UnreadBadgeUtils;
import com.android.mms.widget.WidgetUpdater;

class DeleteThreadsRunnable implements Runnable {
    final DeleteThreadsHandler handler;
    final Bundle data;

    DeleteThreadsRunnable(final DeleteThreadsHandler deleteThreadsHandler,
            final Bundle extras) {
        this.handler = deleteThreadsHandler;
        this.data = extras;
    }

    @Override
    public void run() {
        final Activity activity = handler.conversationList.getActivity();
        // When every thread was deleted, Contact.init is called instead of evicting the recipients
        // thread by thread.
        if (data.getBoolean(
                "BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED",
                false)) {
            Contact.init(activity);
        } else {
            final long[] unDeletedThreads = data
                    .getLongArray("BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS");
            // Without the id array the method returns here, before any of the refresh steps and
            // before 105 is sent.
            if (unDeletedThreads == null) {
                return;
            }
            for (final long threadId : unDeletedThreads) {
                final Conversation c = Conversation.getByThreadId(activity,
                        threadId, false, false);
                // A thread id that no longer resolves to a conversation gives null and is skipped.
                if (c != null) {
                    for (final Contact contact : c.getRecipients()) {
                        contact.removeFromCache();
                    }
                }
            }
        }
        // Rebuild conversation cache
        Conversation.init(activity);
        // Refresh conversation list UI
        handler.conversationList.mHandler
                .post(handler.conversationList.mConvRefreshRunnable);

        TransactionHelper.blockingUpdateNewMessageIndicator(activity, -2L, false, false);
        TransactionHelper.nonBlockingUpdateSendFailedNotification(activity);
        // Update unread badge
        UnreadBadgeUtils.updateBadge(MmsApp.getInstance()
                .getApplicationContext(), false, true);
        // Clears the deleting flag that ThreadActionRunnable sets. Any pending 101 is replaced
        // with a new one, so the list is queried once.
        handler.conversationList.mDeletingMsgs = false;
        handler.conversationList.mHandler
                .removeMessages(101);
        handler.conversationList.mHandler
                .sendEmptyMessage(101);

        // Refresh widget
        WidgetUpdater.update(handler.conversationList
                .getApplicationContext());
        // 103 is removed before 105 is sent, so a dialog still waiting on its delay never appears
        // after the delete has finished.
        handler.conversationList.mHandler
                .removeMessages(103);
        handler.conversationList.mHandler
                .removeMessages(105);
        handler.conversationList.mHandler
                .sendEmptyMessage(105);
    }
}
