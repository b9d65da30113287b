package com.android.mms.ui;

import android.net.Uri;

import com.google.android.mms.MmsException;

/**
 * Attaches the stream of a SEND intent; run behind the progress dialog.
 */
class SingleAttachRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final String type;
    final Uri uri;

    SingleAttachRunnable(ComposeMessageFragment fragment, String type, Uri uri) {
        this.fragment = fragment;
        this.type = type;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            fragment.addAttachment(type, uri, false);
        } catch (MmsException e) {
            fragment.handleAddAttachmentError(-1, 0, true);
        }
    }
}
