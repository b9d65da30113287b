/*
 * Sets both the seen and read flags to 1 on one SMS row chosen by id, then refreshes the
 * new-message indicator. Failures from either step are caught and printed.
 */
package com.android.mms.data;

import android.content.ContentValues;
import android.provider.Telephony.Sms;

import com.android.mms.MmsApp;
import com.android.mms.transaction.TransactionHelper;

final class SmsMarkReadRunnable implements Runnable {
    final String messageId;

    SmsMarkReadRunnable(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void run() {
        try {
            ContentValues values = new ContentValues();
            values.put(Sms.SEEN, 1);
            values.put(Sms.READ, 1);
            MmsApp.getInstance().getContentResolver().update(Sms.CONTENT_URI, values,
                Sms._ID + "=" + messageId, null);
            TransactionHelper.blockingUpdateNewMessageIndicator(MmsApp.getInstance(), -2L,
                    false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
