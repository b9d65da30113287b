/*
 * Checks off the UI thread whether any chosen thread is locked, then shows the delete dialog with
 * that answer. The ids are joined into thread_id=N OR clauses and passed to hasLockedThreads in
 * batches of 500, stopping at the first batch that reports a lock.
 */
package com.android.mms.ui;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;

import com.android.mms.util.DeleteThreadDialog;

class ThreadQueryTask extends AsyncTask<Void, Void, Boolean> {
    final ConversationList conversationList;
    final HashSet threadIds;

    ThreadQueryTask(final ConversationList conversationList,
            final HashSet threadIds) {
        this.conversationList = conversationList;
        this.threadIds = threadIds;
    }

    @Override
    protected Boolean doInBackground(final Void... arg0) {
        boolean isLocked = false;
        // A null or empty set never builds a clause and reports no locked thread.
        if (threadIds != null) {
            final Iterator<Long> iterator = threadIds.iterator();
            StringBuilder sb = null;
            long threadId;
            int iterationCount = 0;

            // Query in batches of 500 thread ids
            while (iterator.hasNext()) {
                threadId = iterator.next();
                // At each multiple of 500, the finished batch is queried before a new builder
                // starts. For example, 1200 ids give queries of 500, 500 and 200 ids.
                if ((iterationCount % 500) == 0) {
                    if ((iterationCount > 0) && (sb != null)
                            && (sb.length() > 0)) {
                        isLocked = conversationList.hasLockedThreads(sb
                                .toString());
                        if (isLocked) {
                            break;
                        }
                    }
                    // new a string builder
                    sb = new StringBuilder();
                }
                ++iterationCount;
                sb.append("thread_id").append("=")
                        .append(Long.toString(threadId));
                // No OR follows the last id of a batch or of the whole set, so every clause ends
                // on an id.
                if (((iterationCount % 500) != 0)
                        && (iterationCount < threadIds.size())) {
                    sb.append(" OR ");
                }
            }
            // check the last batch
            if (!isLocked && (sb != null) && (sb.length() > 0)) {
                isLocked = conversationList.hasLockedThreads(sb.toString());
            }
        }
        return isLocked;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        DeleteThreadDialog.show(conversationList.mDeleteConfirmCallback, threadIds,
                result, conversationList.getActivity());
    }
}
