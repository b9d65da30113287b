/*
 * Runnable that applies its stored values to every row at its URI through the content resolver,
 * with no selection, and ignores the count of updated rows.
 */
package com.android.mms.ui;

import android.content.ContentValues;
import android.net.Uri;

class UpdateUriRunnable implements Runnable {
    final Uri uri;
    final ContentValues values;
    final ComposeMessageActivity activity;

    UpdateUriRunnable(ComposeMessageActivity activity, Uri uri, ContentValues values) {
        this.activity = activity;
        this.uri = uri;
        this.values = values;
    }

    @Override
    public void run() {
        activity.getContentResolver().update(uri, values, null, null);
    }
}
