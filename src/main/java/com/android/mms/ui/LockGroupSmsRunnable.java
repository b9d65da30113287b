/*
 * Reads the group_id of the first row at one URI and, when it is positive, applies the given
 * values to every row at a second URI that has the same group id.
 */
package com.android.mms.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.mms.util.MmsLog;

class LockGroupSmsRunnable implements Runnable {
    final Uri updateUri;
    final ContentValues values;
    final ComposeMessageActivity activity;
    final Uri uri;

    LockGroupSmsRunnable(ComposeMessageActivity activity, Uri uri, Uri updateUri, ContentValues values) {
        this.activity = activity;
        this.uri = uri;
        this.updateUri = updateUri;
        this.values = values;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
                MmsLog.debug("ComposeMessageActivity", "lockGroupSmsMessage groupId=" + groupId);
                // A zero or negative id, like an empty cursor, skips the update.
                if (groupId > 0) {
                    // The id is a long, so the clause holds plain digits, e.g. "group_id=7".
                    String whereClause = "group_id=" + groupId;
                    activity.getContentResolver().update(updateUri, values, whereClause, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
