/*
 * Runs helper queries against the telephony provider for one thread. They fetch its address, its
 * flagged-message count, its message count and its newest visible snippet. Each method closes its
 * cursor in finally. Every method except getThreadAddress catches exceptions and falls back to a
 * default result: 0, or an empty ThreadSnippet.
 */
package com.android.mms.observer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

public class ThreadQueries {
    /**
     * Always returns a ThreadSnippet. When there is no matching row, or on error, it keeps snippet
     * null and date 0.
     */
    public static ThreadSnippet getLatestSnippet(ContentResolver resolver, long threadId) {
        Uri threadUri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        String[] projection = new String[] { "thread_id", "date", "body",
                "sub" };

        // Messages flagged block or spam are excluded, so the snippet reflects the newest visible
        // message.
        String where = "thread_id = " + threadId
                + " AND block = 0 AND spam = 0";

        Cursor cursor = resolver.query(threadUri, projection, where, null, "date DESC");
        ThreadSnippet retval = new ThreadSnippet();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow("body");
                    retval.snippet = cursor.getString(columnIndex);

                    // Falls back to the sub column when the body is null, for example an MMS whose
                    // only text is its subject.
                    if (retval.snippet == null) {
                        columnIndex = cursor.getColumnIndexOrThrow("sub");
                        retval.snippet = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndexOrThrow("date");
                    retval.date = cursor.getLong(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * Reads the canonical-addresses row whose _id equals the given id. It returns an empty string
     * when no row exists, and query exceptions propagate to the caller.
     */
    public static String getThreadAddress(ContentResolver resolver, int threadId) {
        final String ADDRESS = "address";
        Cursor cursor = resolver.query(Uri.parse("content://mms-sms/canonical-addresses"),
                new String[] { ADDRESS }, "_id = " + threadId, null, null);

        try {
            if ((cursor != null) && (cursor.moveToFirst())) {
                int addressIndex = cursor.getColumnIndexOrThrow(ADDRESS);
                String address = cursor.getString(addressIndex);
                return address;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public static int countThreadMessages(ContentResolver resolver, long threadId) {
        String[] projection = new String[] { "_id" };
        Cursor cursor = null;

        Uri threadUri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        int retval = 0;
        try {
            cursor = resolver.query(threadUri, projection, null, null, null);
            // moveToFirst guards the empty case, which leaves 0. Otherwise every row the thread
            // query returns is counted.
            if ((cursor != null) && (cursor.moveToFirst())) {
                retval = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * Sums flagged rows from the SMS and MMS tables. For example, 2 flagged SMS and 1 flagged MMS
     * give 3.
     */
    public static int countBlockedMessages(ContentResolver resolver, long threadId) {
        Cursor cursor = null;

        Uri[] uris = { Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI };
        String[] projection = new String[] { "_id" };
        String selection = "thread_id = " + threadId
                + " AND (block=1 OR spam=1)";
        int retval = 0;

        for (Uri uri : uris) {
            // Each table is queried in its own try block, so a failure on one table still leaves
            // the other's count in the total.
            try {
                cursor = resolver.query(uri, projection, selection, null, null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    retval += cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return retval;
    }
}
