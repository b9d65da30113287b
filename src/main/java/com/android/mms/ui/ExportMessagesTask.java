package com.android.mms.ui;

import android.net.Uri;

/**
 * Attaches the shared vCard file to the working message (attachment type 4).
 */
class ExportMessagesTask implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;

    ExportMessagesTask(ComposeMessageActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        activity.mWorkingMessage.setVCardAttachment(4, uri);
    }
}
