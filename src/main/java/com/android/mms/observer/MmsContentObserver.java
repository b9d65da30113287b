/*
 * Reacts to content-change notifications by checking the most recent MMS row in the background and
 * flagging it as blocked or spam when the block-list rules match. When a row is flagged, it is
 * also marked read and seen, and its thread's block_message_count, snippet and date are recomputed
 * from the remaining unflagged messages. Address lookup, count and snippet queries come from
 * MmsSmsContentObserverUtils, and the block decisions come from BlockListUtils.
 */
package com.android.mms.observer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MmsConfig;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.MmsLog;

public class MmsContentObserver extends ContentObserver {

    private Context mContext;

    public MmsContentObserver(Context context) {
        // No Handler is passed, so onChange runs on the thread that delivers the notification; the
        // query and update work is moved to an AsyncTask instead.
        super(null);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Together with moveToFirst, this sort order means that only the single most
                // recent message is considered.
                String sortOrder = "date DESC";
                String[] mmsFullProjection = {"_id", "thread_id",
                        "msg_box", "block", "spam"};
                Cursor mmsCursor = null;
                try {
                    final ContentResolver resolver = mContext.getContentResolver();
                    mmsCursor = resolver.query(Telephony.Mms.CONTENT_URI, mmsFullProjection,
                            null, null, sortOrder);
                    if (mmsCursor != null && mmsCursor.moveToFirst()) {
                        int threadId = mmsCursor.getInt(mmsCursor
                                .getColumnIndexOrThrow("thread_id"));
                        // The id is read with getInt and widened to long; it is cast back to int
                        // for the body lookup below.
                        long id = mmsCursor.getInt(mmsCursor
                                .getColumnIndexOrThrow("_id"));
                        int type = mmsCursor.getInt(mmsCursor
                                .getColumnIndexOrThrow("msg_box"));
                        // Uses the thread id as the canonical-addresses row id; an empty string
                        // comes back when no row matches.
                        String mAddress = MmsSmsContentObserverUtils
                                .getAddressByThreadId(resolver, threadId);
                        String mBody = BlockListUtils.getMmsText(mContext,
                                (int) id);

                        // Incoming messages start MmsConfig's background load before the block
                        // checks run.
                        if (type == Telephony.Mms.MESSAGE_BOX_INBOX) {
                            MmsConfig.startBackgroundLoad(mContext);
                        }

                        boolean blockedByTag = BlockListUtils
                                .isMessageBlockedByTag(mContext, mAddress);
                        // Stranger and spam checks apply only to inbox messages, so a sent message
                        // can be flagged only through the tag check.
                        boolean blockedByStranger = false;
                        boolean blockedBySpam = false;
                        if (type == Telephony.Mms.MESSAGE_BOX_INBOX) {
                            blockedByStranger = BlockListUtils
                                    .isMessageBlockedByStranger(mContext,
                                            mAddress);
                            blockedBySpam = BlockListUtils
                                    .isMessageBlockedBySpam(mContext, mAddress,
                                            mBody);
                        }
                        // The row's current flags are read so that a message already marked is not
                        // written again.
                        int blocked = mmsCursor.getInt(mmsCursor
                                .getColumnIndexOrThrow("block"));
                        int spam = mmsCursor.getInt(mmsCursor
                                .getColumnIndexOrThrow("spam"));

                        MmsLog.d("MmsContentObserver", "threadId= " + threadId
                                + ", mmsId= " + id + ", address= " + mAddress
                                + ", body= " + mBody + ", type= " + type);
                        // Example: an inbox message where only blockedBySpam is true and spam is 0
                        // passes this test and gets spam=1; if blockedByTag is true but block is
                        // already 1 and the spam check fails, nothing is updated.
                        if ((type == Telephony.Mms.MESSAGE_BOX_INBOX
                                || type == Telephony.Mms.MESSAGE_BOX_SENT)
                                && (((blockedByStranger || blockedByTag) && blocked == 0) || (blockedBySpam && spam == 0))) {
                            ContentValues values = new ContentValues();
                            // When both kinds of match hold, block wins and spam is left
                            // untouched.
                            if (blockedByTag || blockedByStranger) {
                                values.put("block", Integer.valueOf(1));
                            } else {
                                values.put("spam", Integer.valueOf(1));
                            }
                            // Marking the message read and seen keeps a flagged message from
                            // counting as unread.
                            values.put("read", Integer.valueOf(1));
                            values.put("seen", Integer.valueOf(1));
                            resolver.update(Telephony.Mms.CONTENT_URI,
                                    values, "_id = " + id, null);
                            MmsLog.v("MmsContentObserver",
                                    "Update message as block number= "
                                            + mAddress + ", smsId= " + id
                                            + ", body= " + mBody);

                            // The same ContentValues is cleared and reused for the thread row
                            // update.
                            values.clear();
                            MmsSmsContentObserverUtils
                                    .getMessageCount(resolver, threadId);
                            // The count includes every row in the thread with either block=1 or
                            // spam=1.
                            values.put("block_message_count",
                                    Integer.valueOf(MmsSmsContentObserverUtils
                                            .getBlockMessageCount(resolver,
                                                    threadId)));
                            MmsSmsContentObserverUtils.LastNonBlockInfo info = MmsSmsContentObserverUtils
                                    .getLastNonBlockBodyAsSnippet(resolver,
                                            threadId);
                            // An empty snippet or a zero date leaves the thread's existing value
                            // in place instead of overwriting it.
                            if (info != null) {
                                if (!TextUtils.isEmpty(info.snippet)) {
                                    values.put("snippet", info.snippet);
                                }
                                if (info.date != 0) {
                                    values.put("date", info.date);
                                }
                            }
                            resolver.update(Telephony.Threads.CONTENT_URI,
                                    values, "_id = " + threadId, null);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the query or updates is only logged; the change is not
                    // retried.
                    MmsLog.e("MmsContentObserver", "Exception= ", e);
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (mmsCursor != null && !mmsCursor.isClosed()) {
                        mmsCursor.close();
                    }
                }
                return null;
            }
        }.execute();
    }
}
