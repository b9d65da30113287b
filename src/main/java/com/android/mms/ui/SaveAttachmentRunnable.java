package com.android.mms.ui;

import android.net.Uri;

/**
 * Reads the shared vCard into the working message; ApplySubjectRunnable then puts its text in.
 */
class SaveAttachmentRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final Uri uri;

    SaveAttachmentRunnable(ComposeMessageFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void run() {
        fragment.workingMessage.parseVCardContent(4, uri);
    }
}
