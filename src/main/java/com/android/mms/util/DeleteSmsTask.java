package com.android.mms.util;

import android.content.ContentResolver;
import android.net.Uri;

class DeleteSmsTask implements Runnable {
    final BlockMessageUpdateReceiver receiver;
    final ContentResolver resolver;
    final long[] smsIds;

    DeleteSmsTask(BlockMessageUpdateReceiver receiver, long[] smsIds, ContentResolver resolver) {
        this.receiver = receiver;
        this.smsIds = smsIds;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        // The try wraps the whole loop, so the first failing delete skips the remaining ids and
        // only prints a stack trace.
        try {
        	for(long smsId : smsIds){
        		resolver.delete(Uri.parse("content://sms/" + smsId), null, null);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
