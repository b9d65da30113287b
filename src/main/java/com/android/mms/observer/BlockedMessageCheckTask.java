/*
 * Checks the newest MMS by date against the block-list rules. If it newly qualifies, the message
 * is flagged as blocked or spam and marked read and seen. Its thread's blocked count, snippet and
 * date are then refreshed. Only the first row of the date-descending query is examined, so each
 * run handles one message. Any exception is caught and logged, and the cursor is closed in
 * finally.
 */
package com.android.mms.observer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MmsConfig;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.MmsLog;

class BlockedMessageCheckTask extends AsyncTask<Void, Void, Void> {
    final BlockCheckObserver observer;

    BlockedMessageCheckTask(BlockCheckObserver _observer) {
        observer = _observer;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final String TAG = "MmsContentObserver";
        final String ORDER = "date DESC";
        final String[] CUSTOM_COLS = { "_id", "thread_id", "msg_box", "block", "spam" };

        Cursor c = null;
        ContentResolver resolver;
        try {
            resolver = observer.mContext.getContentResolver();
            c = resolver.query(Telephony.Mms.CONTENT_URI, CUSTOM_COLS, null, null, ORDER);

            if ((c != null) && c.moveToFirst()) {
                int threadIdColIndex = c.getColumnIndexOrThrow("thread_id");
                int threadId = c.getInt(threadIdColIndex);
                int mmsIdColIndex = c.getColumnIndexOrThrow("_id");
                // The id is read with getInt and widened to long. It is narrowed back to int for
                // the text lookup.
                long mmsId = c.getInt(mmsIdColIndex);
                int typeColIndex = c.getColumnIndexOrThrow("msg_box");
                int type = c.getInt(typeColIndex);

                String address = ThreadQueries.getThreadAddress(resolver, threadId);
                String body = BlockListUtils.getMmsText(observer.mContext, (int) mmsId);

                // msg_box 1 is the inbox and 2 the sent box, matching Telephony's message box
                // values. Only inbox messages start the background config load.
                if (type == 1) {
                    MmsConfig.startBackgroundLoad(observer.mContext);
                }

                boolean isBlockedByTag = BlockListUtils.isMessageBlockedByTag(
                        observer.mContext, address);
                // The stranger and spam checks apply only to inbox messages, while the tag check
                // applies to every box.
                boolean isBlockedByStranger = ((type == 1))
                        && BlockListUtils.isMessageBlockedByStranger(observer.mContext,
                                address);
                boolean isBlockedBySpam = ((type == 1))
                        && BlockListUtils.isMessageBlockedBySpam(observer.mContext, address, body);
                int blockColIndex = c.getColumnIndexOrThrow("block");
                int spamColIndex = c.getColumnIndexOrThrow("spam");
                int block = c.getInt(blockColIndex);
                int spam = c.getInt(spamColIndex);

                MmsLog.debug(TAG, "threadId= " + threadId + ", mmsId= " + mmsId + ", address= "
                        + address + ", body= " + body + ", type= " + type);

                boolean isBlocked = (isBlockedByStranger) || (isBlockedByTag);
                // A flag is written only while its stored column is still 0, so a message that is
                // already marked is not updated again.
                boolean needMarkBlock = ((type == 1) || (type == 2)) && (isBlocked) && (block == 0);
                boolean needMarkSpam = ((type == 1)) && (isBlockedBySpam)
                        && (spam == 0);

                if (needMarkBlock || (needMarkSpam)) {
                    ContentValues updateValues = new ContentValues();
                    // Block wins over spam. An inbox message caught by both the stranger check and
                    // the spam check gets block=1 only. One caught only by the spam check gets
                    // spam=1.
                    if (!isBlockedByTag && (!isBlockedByStranger)) {
                        updateValues.put("spam", 1);
                    } else {
                        updateValues.put("block", 1);
                    }
                    updateValues.put("read", 1);
                    updateValues.put("seen", 1);
                    resolver.update(Telephony.Mms.CONTENT_URI, updateValues, "_id = " + mmsId, null);
                    MmsLog.verbose(TAG, "Update message as block number= " + address + ", smsId= "
                            + mmsId + ", body= " + body);

                    // The same ContentValues is reused for the thread row. It is cleared first so
                    // message columns such as read and seen do not leak into that update.
                    updateValues.clear();

                    ThreadQueries.countThreadMessages(resolver, threadId);
                    // The count covers both SMS and MMS rows of the thread that are flagged block
                    // or spam, including the message just updated.
                    int blockCount = ThreadQueries.countBlockedMessages(resolver, threadId);
                    updateValues.put("block_message_count", blockCount);

                    // The snippet comes from the newest message that is neither blocked nor spam.
                    // An empty snippet or a zero date means none was found, and that thread column
                    // keeps its old value.
                    ThreadSnippet latestSnippet = ThreadQueries.getLatestSnippet(resolver,
                            threadId);
                    if (latestSnippet != null) {
                        if (!TextUtils.isEmpty(latestSnippet.snippet)) {
                            updateValues.put("snippet", latestSnippet.snippet);
                        }

                        if (latestSnippet.date != 0) {
                            updateValues.put("date", latestSnippet.date);
                        }
                    }

                    resolver.update(Telephony.Threads.CONTENT_URI, updateValues, "_id = " + threadId,
                            null);
                }
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "Exception= ", e);
        } finally {
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }
        return null;
    }
}
