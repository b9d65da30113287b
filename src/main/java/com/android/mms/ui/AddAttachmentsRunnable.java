package com.android.mms.ui;

import android.net.Uri;

import com.android.mms.util.MmsLog;

import java.util.ArrayList;

/**
 * Appends the first count shared streams; a stream that fails is reported and the rest still go in.
 */
class AddAttachmentsRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final int count;
    final String type;
    final ArrayList stream;

    AddAttachmentsRunnable(ComposeMessageActivity activity, int count, String type, ArrayList stream) {
        this.activity = activity;
        this.count = count;
        this.type = type;
        this.stream = stream;
    }

    @Override
    public void run() {
        for (int i = 0; i < count; i++) {
            try {
                activity.addSharedAttachment(type, (Uri) stream.get(i), true);
            } catch (Exception e) {
                MmsLog.e("ComposeMessageActivity", "add shared attachment failed: " + stream.get(i), e);
                activity.handleAddAttachmentError(-1, 0, false);
            }
        }
    }
}
