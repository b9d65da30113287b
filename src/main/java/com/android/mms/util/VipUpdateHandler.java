package com.android.mms.util;

import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;

/**
 * Message 1, sent a second after the last VIP update, tells the conversation lists to query
 * again, so that the VIP group shows the new VIP contacts.
 */
class VipUpdateHandler extends Handler {
    final VIPUpdateReceiver receiver;

    VipUpdateHandler(VIPUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && receiver.mContext != null) {
            receiver.mContext.getContentResolver().notifyChange(
                    Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, null);
        }
    }
}
