/*
 * Applies the stored column values to the stored URI through the fragment's content resolver, with
 * no selection, so every row that URI names is updated.
 */
package com.android.mms.ui;

import android.content.ContentValues;
import android.net.Uri;

class ContentUpdateRunnable implements Runnable {
    Uri uri;
    ContentValues values;
    final ComposeMessageFragment fragment;

    ContentUpdateRunnable(ComposeMessageFragment host, Uri uriVal, ContentValues valVal) {
        fragment = host;
        uri = uriVal;
        values = valVal;
    }

    public void run() {
        fragment.mContentResolver.update(uri, values, null, null);
    }
}
