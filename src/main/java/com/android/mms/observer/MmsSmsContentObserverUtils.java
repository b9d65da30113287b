/*
 * Static query helpers that read a messaging thread through the Telephony provider: its newest
 * unblocked message, its total and blocked message counts, and the address found by looking up the
 * thread id. Each helper opens its own cursor and closes it before returning. Most failures yield
 * a neutral value such as 0, an empty string or an unfilled info object, though some query
 * exceptions reach the caller.
 */
package com.android.mms.observer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony;

public class MmsSmsContentObserverUtils {

    /**
     * Both fields keep their defaults, a null snippet and a zero date, when no unblocked message
     * exists.
     */
    public static class LastNonBlockInfo {
        public String snippet = null;
        public long date = 0;
    }

    public static LastNonBlockInfo getLastNonBlockBodyAsSnippet(
            ContentResolver contentResolver, long threadId) {
        String sortOrder = "date DESC";
        // Keeps only rows with both block and spam cleared; with the date-descending order, the
        // first row is the newest unblocked message.
        String nonBLockSelection = "thread_id = " + threadId + " AND block = 0 AND spam = 0";
        Cursor c = contentResolver.query(
                ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                new String[] { "thread_id", "date", "body", "sub" },
                nonBLockSelection, null, sortOrder);
        LastNonBlockInfo info = new LastNonBlockInfo();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    info.snippet = c.getString(c
                            .getColumnIndexOrThrow("body"));
                    // Falls back to the sub column when the body is null; the result stays null if
                    // both are null.
                    if (info.snippet == null) {
                        info.snippet = c.getString(c
                                .getColumnIndexOrThrow("sub"));
                    }
                    info.date = c
                            .getLong(c.getColumnIndexOrThrow("date"));
                }
            } catch (Exception e) {
                // A failure part way through leaves any fields already set, for example a snippet
                // with date still 0.
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return info;
    }

    /**
     * Get how many messages there in the thread.
     *
     * @param contentResolver
     *            resolver used for the query
     * @param threadId
     *            thread id
     * @return the message count, 0 if have exception
     */
    public static int getMessageCount(ContentResolver contentResolver,
            long threadId) {
        String selection = BaseColumns._ID;
        Uri thread = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        Cursor c = null;
        int result = 0;
        try {
            c = contentResolver.query(thread, new String[] { selection }, null,
                    null, null);
            // An empty cursor fails moveToFirst, so zero rows give 0 either way; the count is the
            // number of rows the thread URI returns.
            if (null != c && c.moveToFirst()) {
                result = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Get block message count in a specified thread.
     *
     * @param contentResolver
     *            resolver used for the query
     * @param threadId
     *            thread id
     * @return the blocked message count, 0 means no block message.
     */
    public static int getBlockMessageCount(ContentResolver contentResolver,
            long threadId) {
        // A row is counted when either flag is set, so a row marked both block and spam is counted
        // once.
        String blockSelection = "block=1 OR spam=1";

        Uri thread = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        // This query sits outside the try block, so an exception it throws reaches the caller
        // instead of becoming 0.
        Cursor c = contentResolver.query(thread,
                new String[] { BaseColumns._ID }, blockSelection, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()){
                    return c.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Get address by thread id.
     *
     * @param contentResolver
     *            resolver used for the query
     * @param threadId
     *            Thread id.
     * @return the matching canonical address, "" if none is found.
     */
    public static String getAddressByThreadId(ContentResolver contentResolver,
            int threadId) {
        // The thread id is matched against _id in canonical-addresses; the first matching address
        // is returned, and the cursor is closed in finally even on that early return.
        Cursor cursor = contentResolver.query(
                Uri.parse("content://mms-sms/canonical-addresses"),
                new String[] { "address" }, "_id = " + threadId, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("address"));
                }
            } finally {
                cursor.close();
            }
        }
        return "";
    }
}
