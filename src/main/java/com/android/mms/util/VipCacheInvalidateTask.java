package com.android.mms.util;

import com.android.mms.data.Contact;

/**
 * The VIP contacts changed: the cached contacts, which hold the VIP flag, are dropped.
 */
class VipCacheInvalidateTask implements Runnable {
    final VIPUpdateReceiver receiver;

    VipCacheInvalidateTask(VIPUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Contact.invalidateCache();
    }
}
