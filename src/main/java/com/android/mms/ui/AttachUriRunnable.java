package com.android.mms.ui;

import android.net.Uri;

/**
 * Attaches the vCard file at the given URI to the working message (attachment type 4).
 */
class AttachUriRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final Uri uri;

    AttachUriRunnable(ComposeMessageFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void run() {
        this.fragment.workingMessage.setVCardAttachment(4, this.uri);
    }
}
