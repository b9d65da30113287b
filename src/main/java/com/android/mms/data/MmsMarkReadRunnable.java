/*
 * Sets both the seen and read flags to 1 on one MMS row chosen by id, then refreshes the
 * new-message indicator. Failures from either step are caught and printed.
 */
package com.android.mms.data;

import android.content.ContentValues;
import android.provider.Telephony.Mms;

import com.android.mms.MmsApp;
import com.android.mms.transaction.TransactionHelper;

final class MmsMarkReadRunnable implements Runnable {
    final long messageId;

    MmsMarkReadRunnable(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public void run() {
        try {
            ContentValues values = new ContentValues();
            values.put(Mms.SEEN, 1);
            values.put(Mms.READ, 1);
            MmsApp.getInstance().getContentResolver().update(Mms.CONTENT_URI, values,
                Mms._ID + "=" + messageId, null);
            TransactionHelper.blockingUpdateNewMessageIndicator(MmsApp.getInstance(), -2L,
                    false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
