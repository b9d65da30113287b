package com.android.mms.ui;

import android.net.Uri;

/**
 * Holds the arguments for an appendAudio call so the call can run later.
 */
class AddAudioRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;
    final boolean append;
    final int page;

    AddAudioRunnable(ComposeMessageActivity activity, Uri uri, boolean append, int page) {
        this.activity = activity;
        this.uri = uri;
        this.append = append;
        this.page = page;
    }

    @Override
    public void run() {
        activity.appendAudio(uri, append, page);
    }
}
