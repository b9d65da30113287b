package com.android.mms.ui;

import android.net.Uri;

/**
 * Holds the arguments for an appendVideo call so the call can run later.
 */
class AddVideoRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;
    final boolean append;
    final int page;

    AddVideoRunnable(ComposeMessageActivity activity, Uri uri, boolean append, int page) {
        this.activity = activity;
        this.uri = uri;
        this.append = append;
        this.page = page;
    }

    @Override
    public void run() {
        activity.appendVideo(uri, append, page);
    }
}
