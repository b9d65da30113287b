package com.android.mms.data;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.transaction.TransactionHelper;

/**
 * Marks the unread or unseen messages of one thread read and seen, then refreshes the
 * notifications. A null thread URI (no thread yet) marks nothing.
 */
final class MarkAsReadTask extends AsyncTask<Void, Void, Void> {
    final Conversation conv;
    final Uri threadUri;

    MarkAsReadTask(Conversation conv, Uri threadUri) {
        this.conv = conv;
        this.threadUri = threadUri;
    }

    @Override
    protected Void doInBackground(Void... none) {
        if (threadUri != null) {
            conv.ensureMarkReadValues();
            conv.mContext.getContentResolver().update(threadUri, Conversation.sReadContentValues,
                    "(read=0 OR seen=0)", null);
            conv.setRead(true);
        }
        TransactionHelper.blockingUpdateAllNotifications(conv.mContext, -2L);
        return null;
    }
}
