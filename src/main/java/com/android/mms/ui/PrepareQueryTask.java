/*
 * Builds the message-list selection for the conversation off the main thread, then starts the
 * activity's asynchronous query with it. The execute arguments are read in order as the
 * conversation URI, the conversation id and the query id. The two ids are parsed from their
 * toString text, so any object whose text is a number works.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.MmsLog;

 class PrepareQueryTask extends AsyncTask<Object,Void,Void> {
    final ComposeMessageActivity activity;

    PrepareQueryTask(ComposeMessageActivity director) {
      activity = director;
    }

    @Override
    protected Void doInBackground(Object... params) {
        MmsLog.debug("ComposeMessageActivity", "PrepareBackgroundQueryAsyncTask ++");
        String selection = null;
        Context context = MmsApp.getInstance().getApplicationContext();
        Uri mConversationUri = (Uri)params[0];
        // Non-numeric text throws NumberFormatException here, before the try block.
        long conversationId = Long.valueOf(params[1].toString());
        int queryId = Integer.valueOf(params[2].toString());
        try {
            // Intent extras pick the filter in this order: blocklist, then spamlist, then the
            // normal thread.
            if (activity.getIntent().getBooleanExtra("from_blocklist", false)) {
                // query from blocklist thread
                selection = "block = 1";
            } else if (activity.getIntent().getBooleanExtra("from_spamlist", false)) {
                // query from spamlist thread
                selection = "block = 0 AND spam = 1";
            } else {
                String phoneNumber = activity.conversation.getRecipients().serialize();
                // A semicolon means several recipients. For those, blockedByTag is not updated and
                // the selection stays null, so every row at the URI is returned.
                if (!activity.conversation.getRecipients().serialize().contains(";")) {
                    activity.blockedByTag = BlockListUtils.isMessageBlockedByTag(context, phoneNumber);
                    // Without block support, the selection also stays null for a single recipient.
                    if(MessageFeatures.isBlockSupported()){
                        // only show messages that are neither blocked nor spam
                        selection = "block = 0 AND spam = 0";
                    }
                }
            }
            MmsLog.debug("ComposeMessageActivity", "PrepareBackgroundQueryAsyncTask conversationUri = " + mConversationUri);
            // The conversation id is passed as the cookie argument alongside the query id.
            activity.queryHandler.startQuery(queryId, conversationId, mConversationUri, MessageListAdapter.PROJECTION,selection, null, null);
        }catch (SQLiteException e) {
            // SQLite errors from starting the query go to SqliteWrapper's check, and the task
            // still returns normally.
            SqliteWrapper.checkSQLiteException(MmsApp.getInstance().getApplicationContext(), e);
        }

        MmsLog.debug("ComposeMessageActivity", "PrepareBackgroundQueryAsyncTask --");
        return null;
    }
}
