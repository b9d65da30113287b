package com.android.mms.ui;

import android.net.Uri;

/**
 * Adds a picked or recorded video to the working message; run behind the progress dialog.
 */
class AddVideoTask implements Runnable {
    final ComposeMessageFragment fragment;
    final Uri uri;
    final boolean append;
    final int page;

    AddVideoTask(ComposeMessageFragment fragment, Uri uri, boolean append, int page) {
        this.fragment = fragment;
        this.uri = uri;
        this.append = append;
        this.page = page;
    }

    @Override
    public void run() {
        fragment.appendVideo(uri, append, page);
    }
}
