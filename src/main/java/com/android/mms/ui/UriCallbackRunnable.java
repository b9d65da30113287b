/*
 * Defers a call to appendAudio with the stored URI, flag and index, so the audio is appended to
 * the fragment only when the runnable is run.
 */
package com.android.mms.ui;

import android.net.Uri;

class UriCallbackRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final boolean flag;
    final int index;
    final Uri uri;

    UriCallbackRunnable(ComposeMessageFragment fragment, Uri uri, boolean flag, int index) {
        this.fragment = fragment;
        this.uri = uri;
        this.flag = flag;
        this.index = index;
    }

    @Override
    public void run() {
        this.fragment.appendAudio(this.uri, this.flag, this.index);
    }
}
