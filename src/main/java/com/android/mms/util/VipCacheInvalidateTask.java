package com.android.mms.util;

import android.database.Cursor;
import android.net.Uri;

import com.android.mms.data.Contact;

/**
 * The VIP contacts changed: the cached contacts, which hold the VIP flag, are dropped and the
 * recipients of the threads are looked up again here, off the main thread, so that the lists'
 * query a second later (VipUpdateHandler) finds the new flags.
 */
class VipCacheInvalidateTask implements Runnable {
    final VIPUpdateReceiver receiver;

    VipCacheInvalidateTask(VIPUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Contact.invalidateCache();
        Cursor c = receiver.mContext.getContentResolver().query(
                Uri.parse("content://mms-sms/canonical-addresses"), new String[] { "address" },
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Contact.get(c.getString(0), true);
                }
            } finally {
                c.close();
            }
        }
    }
}
