package com.android.mms.ui;

import android.net.Uri;

/**
 * Sets the given URI as the working message's attachment, using attachment type 4.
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
        this.fragment.workingMessage.setAttachment(4, this.uri, false);
    }
}
