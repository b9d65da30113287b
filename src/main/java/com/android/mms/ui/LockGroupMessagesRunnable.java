/*
 * Applies the given values to every SMS that shares a group id with the message at the given URI.
 * It reads group_id from the first row and does nothing when the row is missing.
 */
package com.android.mms.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

class LockGroupMessagesRunnable implements Runnable {
    Uri uri;
    ContentValues values;
    final ComposeMessageFragment fragment;
    LockGroupMessagesRunnable(ComposeMessageFragment host,Uri uriVal, ContentValues valVal) {
        fragment = host;
        uri = uriVal;
        values = valVal;
    }

    public void run() {
        Cursor cursor = null;
        try {
            cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                long mGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
                MmsLog.debug("ComposeMessageFragment", "lockGroupSmsMessage groupId=" + mGroupId);
                // Only positive ids update anything; for example, group 7 updates all SMS rows
                // where group_id=7.
                if (mGroupId > 0) {
                    MmsApp.getInstance().getContentResolver().update(
                            Telephony.Sms.CONTENT_URI, values, "group_id=" + mGroupId, null);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing group_id column, is printed and swallowed, and the
            // finally block still closes the cursor.
            e.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
        }
    }
}
