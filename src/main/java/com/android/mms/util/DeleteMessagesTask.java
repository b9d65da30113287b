/*
 * Deletes a group of SMS and MMS messages off the UI thread while a non-cancelable spinner is
 * shown. onPreExecute shows the dialog, doInBackground calls deleteMessages, and onPostExecute
 * dismisses the dialog. MMS rows are removed through batched content-provider operations and SMS
 * rows through batched OR selections. The last SMS row is deleted through the query handler with
 * the given token, so its completion callback fires for that token. The mode flag switches both
 * URIs to the private message store.
 */
package com.android.mms.util;

import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.data.WorkingMessage;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageUtils;
import com.teltario.message.R;

import java.util.ArrayList;

class DeleteMessagesTask extends AsyncTask<MessageItem, Void, Void> {
    private ProgressDialog progressDialog;
    private int token;
    private AsyncQueryHandler queryHandler;
    private boolean privateMode;
    private Context mContext;

    public DeleteMessagesTask(Context mContext, AsyncQueryHandler queryHandler, int token,
            boolean mode) {
        this.queryHandler = queryHandler;
        this.token = token;
        this.mContext = mContext;
        this.privateMode = mode;
    }

    @Override
    protected void onPreExecute() {
        // Shown before any delete starts and not cancelable, so the user waits until onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getResources().getString(R.string.backup_processing));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(MessageItem... items) {
        return deleteMessages(items);
    }

    protected Void deleteMessages(MessageItem... items) {
        // Caps how many operations or selection clauses go into a single provider call.
        final int BATCH_MAX = 500;
        ArrayList<ContentProviderOperation> opsRemovingMms = new ArrayList<ContentProviderOperation>();
        ArrayList<String> rows = new ArrayList<String>();
        Uri uriSms = privateMode ? MessageUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI;
        Uri uriMms = privateMode ? MessageUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI;
        for (MessageItem msgItem : items) {
            // For MMS, the cached slide images and the cache entry for the URI are dropped before
            // the delete operation is queued.
            if (msgItem.isMms()) {
                WorkingMessage.clearSlideImageCache(msgItem.getSlideshow());
                // Remove the message from the cache.
                MmsApp.getInstance().getCacheManager().remove(msgItem.getUri());
                // Create delete MMS operation.
                opsRemovingMms.add(ContentProviderOperation.newDelete(msgItem.getUri()).build());
            } else {
                // SMS ids come from the last path segment of the message URI; a non-numeric
                // segment throws NumberFormatException out of the background task.
                long messageId = Long.parseLong(msgItem.getUri().getLastPathSegment());
                rows.add("_id=" + messageId);
                // When group ids are not supported, the other parts of a group message are found
                // as rows in the same thread with the same date as this row, excluding this row
                // itself, and they are deleted too.
                if (msgItem.isGroupMessage() && !MessageFeatures.isGroupIdSupported()) {
                    // group msgs
                    String selection = "date=" +
                            "(SELECT date FROM sms WHERE _id=" + messageId + " LIMIT 1) " +
                            "AND _id!=" + messageId +
                            " AND thread_id=" + msgItem.getThreadId();
                    Cursor cursor = MmsApp.getInstance().getContentResolver().query(uriSms,
                            new String[]{"_id"}, selection, null, null);
                    // A null cursor simply adds no extra group rows.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                rows.add("_id=" + cursor.getLong(0));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            }
        }

        // To do a complete delete operation of an mms message.
        try {
            if (opsRemovingMms.size() > 0) {
                // Ceiling division: 1200 operations give 2 + 1 = 3 batches, while 1000 give
                // exactly 2.
                int deleteGroupCount = (opsRemovingMms.size() / BATCH_MAX)
                        + ((opsRemovingMms.size() % BATCH_MAX == 0) ? 0 : 1);
                for (int i = 0; i < deleteGroupCount; i++) {
                    // The operation list has a maximum batch operation unit.
                    // If the operation list size exceed maximum, the operation
                    // list split
                    // into n lists and then applying it.
                    int start = (i * BATCH_MAX);
                    // The last batch runs to the end of the list, so 1200 operations split into
                    // ranges 0-500, 500-1000 and 1000-1200.
                    int end = (i == deleteGroupCount - 1) ?
                            opsRemovingMms.size() : (i + 1) * BATCH_MAX;
                    // Copied into a new list because applyBatch takes an ArrayList and a subList
                    // view is not one.
                    ArrayList<ContentProviderOperation> deleteRowBatch =
                            new ArrayList<ContentProviderOperation>(opsRemovingMms.subList(start, end));
                    if (deleteRowBatch.size() > 0) {
                        MmsApp.getInstance().getContentResolver()
                        .applyBatch(uriMms.getAuthority(), deleteRowBatch);
                    }
                }
            }
        } catch (Exception e) {
            // An MMS failure is only logged; the SMS deletes below still run.
            MmsLog.error("DeleteMessageAsyncTask", "delete mms fail", e);
        }
        String latestKey = null;
        if (rows.size() > 0) {
            // The last SMS clause is held back and its id extracted, so "_id=42" gives latestKey
            // "42", which is deleted asynchronously at the end.
            String latest = rows.remove(rows.size() - 1);
            latestKey = latest.substring(latest.lastIndexOf("=") + 1);
        }
        int remainItems = rows.size();
        int deleteCount = 0;
        while (remainItems > 0) {
            // Each pass deletes up to 500 clauses starting at offset deleteCount*500, so 1201
            // remaining clauses take passes of 500, 500 and 201.
            int nSize = (remainItems >= BATCH_MAX ? BATCH_MAX : remainItems);
            int end = deleteCount * BATCH_MAX + nSize;
            ArrayList<String> deleteRowBatch =
                    new ArrayList<String>(rows.subList(deleteCount * BATCH_MAX, end));

            // The clauses are ORed into one selection such as "_id=1 OR _id=2".
            String selection = TextUtils.join(" OR ", deleteRowBatch);
            MmsApp.getInstance().getContentResolver().delete(uriSms, selection, null);
            remainItems -= nSize;
            deleteCount++;
        }

        // Deleting the held-back row through the query handler lets whoever handles this token
        // learn that the delete finished.
        if (!TextUtils.isEmpty(latestKey)) {
            queryHandler.startDelete(this.token, null, Uri.withAppendedPath(uriSms, latestKey), null, null);
        } else {
            // With no SMS rows, a delete with selection _id=-1 is still issued, so the completion
            // callback for this token fires in every case.
            queryHandler.startDelete(this.token, null, uriSms, "_id=-1", null);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread once the background work returns; the final asynchronous delete
        // may still be pending at this point.
        progressDialog.dismiss();
    }
}
