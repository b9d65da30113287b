package com.android.mms.ui;

import android.net.Uri;

import com.google.android.mms.MmsException;

import java.util.ArrayList;

/**
 * Appends the first count streams of a SEND_MULTIPLE intent, one slide each; it stops at the
 * first stream that cannot be added.
 */
class MultiAttachRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final int count;
    final ArrayList<Uri> uris;
    final String type;

    MultiAttachRunnable(ComposeMessageFragment fragment, int count, ArrayList<Uri> uris, String type) {
        this.fragment = fragment;
        this.count = count;
        this.uris = uris;
        this.type = type;
    }

    @Override
    public void run() {
        for (int i = 0; i < count; i++) {
            try {
                fragment.addAttachment(type, uris.get(i), true);
            } catch (MmsException e) {
                fragment.handleAddAttachmentError(-1, 0, true);
                return;
            }
        }
    }
}
