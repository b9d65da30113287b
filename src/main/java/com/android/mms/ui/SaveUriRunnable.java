package com.android.mms.ui;

import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

/**
 * Checks off the UI thread that the message at uri still exists; if not, the toast with the
 * given string id is shown.
 */
class SaveUriRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;
    final int messageId;

    SaveUriRunnable(ComposeMessageActivity activity, Uri uri, int messageId) {
        this.activity = activity;
        this.uri = uri;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        boolean exists = false;
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        if (!exists) {
            activity.runOnUiThread(() -> Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show());
        }
    }
}
