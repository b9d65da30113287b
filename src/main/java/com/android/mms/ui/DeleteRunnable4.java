/*
 * Background work for a confirmed delete: removes unread messages of the fragment's current thread
 * through the content provider, then refreshes the new-message indicator, the cached unread count
 * and the launcher badge. The fragment and the activity context both come from the
 * DeleteConfirmListener2 that created it.
 */
package com.android.mms.ui;

import android.content.ContentValues;
import android.database.sqlite.SqliteWrapper;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.UnreadBadgeUtils;

class DeleteRunnable4 implements Runnable {
    final DeleteConfirmListener2 parentListener;

    DeleteRunnable4(DeleteConfirmListener2 listener) {
        parentListener = listener;
    }

    @Override
    public void run() {
        // The same selection, current thread and read=0 only, is reused for the SMS delete and the
        // later MMS delete, so messages already read are kept.
        String smsWhere = "thread_id=" + parentListener.fragment.threadId + " AND read=0";

        // If unread SMS were deleted, insert an unread MMS row for this thread.
        int unReadMessagesCount = SqliteWrapper.delete(parentListener.context, parentListener.context.getContentResolver(),
                Sms.CONTENT_URI,
                smsWhere,
                null);
        // The row count returned by the SMS delete decides the insert; with zero unread SMS
        // deleted nothing is added.
        if (unReadMessagesCount > 0) {
            ContentValues value = new ContentValues(3);
            value.put(Sms.THREAD_ID, parentListener.fragment.threadId);
            value.put(Sms.READ, 0);
            // The imsi column is set only when the feature is on, taken from the SIM recorded for
            // the page at currentIndex.
            if (MessageFeatures.isImsiSupported()) {
                value.put("imsi", MessageUtils.getImsi(parentListener.fragment.infos.getLastPhoneId(parentListener.fragment.currentIndex)));
            }
            SqliteWrapper.insert(parentListener.context, parentListener.context.getContentResolver(),
                    Mms.CONTENT_URI, value);
        }

        SqliteWrapper.delete(parentListener.context, parentListener.context.getContentResolver(),
                Mms.CONTENT_URI, smsWhere, null);
        // The indicator, cached count and badge updates run only after both deletes have returned.
        TransactionHelper.nonBlockingUpdateNewMessageIndicator(MmsApp.getInstance(), -2L, false, false);
        Conversation.removeAllUnreadMessagesCount2();
        UnreadBadgeUtils.updateBadge(
                MmsApp.getInstance().getBaseContext(), false, true);
    }
}
