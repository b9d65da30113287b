package com.android.mms.ui;

import android.net.Uri;

import com.android.mms.util.MmsLog;

/**
 * Adds one shared stream, replacing the current attachment, then enables the message again.
 */
class AddAttachmentRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final String type;
    final Uri uri;

    AddAttachmentRunnable(ComposeMessageActivity activity, String type, Uri uri) {
        this.activity = activity;
        this.type = type;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            activity.addSharedAttachment(type, uri, false);
        } catch (Exception e) {
            MmsLog.e("ComposeMessageActivity", "add shared attachment failed: " + uri, e);
            activity.handleAddAttachmentError(-1, 0, false);
        }
        activity.mWorkingMessage.setEnabled(true);
    }
}
