package com.android.mms.ui;

import android.net.Uri;

/**
 * Reads the shared contact as vCard text into the working message; ImportFinishedTask then puts
 * it into the editor.
 */
class ImportMessagesTask implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;

    ImportMessagesTask(ComposeMessageActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        activity.mWorkingMessage.parseVCardContent(4, uri);
    }
}
