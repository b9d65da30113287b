/*
 * Marks a whole thread as blocked, read and seen, then stores a message count for it in
 * block_message_count. Both updates run in sequence on the calling thread. Any exception is
 * printed and swallowed, so a failing first update also skips the count.
 */
package com.android.mms.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;

import com.android.mms.observer.ThreadQueries;

final class ThreadBlockTask implements Runnable {
    final Context context;
    final long threadId;

    ThreadBlockTask(Context context, long threadId) {
        this.context = context;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            ContentValues values = new ContentValues(3);
            values.put("block", 1);
            values.put("read", 1);
            values.put("seen", 1);
            mContentResolver.update(
                    ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                    values, null, null);

            // The count is taken after the block flag is written and comes from
            // ThreadQueries.countThreadMessages for this thread.
            int blocked = ThreadQueries.countThreadMessages(mContentResolver, threadId);
            //update block_message_count field
            values = new ContentValues(1);
            values.put("block_message_count", blocked);
            mContentResolver.update(Telephony.Threads.CONTENT_URI, values, "_id"
                    + " = " + threadId, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
