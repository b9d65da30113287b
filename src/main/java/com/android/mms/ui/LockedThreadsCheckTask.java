/*
 * Checks in the background whether any of the given threads is locked, then shows
 * DeleteThreadDialog with the ids and that result. doInBackground builds OR-joined thread_id
 * conditions and passes each chunk to the fragment's hasLockedThreads. It stops at the first chunk
 * that reports a lock.
 */
package com.android.mms.ui;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;

import com.android.mms.util.DeleteThreadDialog;
import com.android.mms.util.MmsLog;

class LockedThreadsCheckTask extends AsyncTask<Void, Void, Boolean> {
    final ConversationListFragment fragment;
    final HashSet threadIds;

    LockedThreadsCheckTask(ConversationListFragment fragment, HashSet threadIds) {
        super();
        this.fragment = fragment;
        this.threadIds = threadIds;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean hasLockedThreads = false;
        if (threadIds != null) {
            int index = 0;
            StringBuilder queryBuilder = null;
            // Query the thread ids in chunks of 500, stopping at the first locked match
            for (Iterator iter = threadIds.iterator(); iter.hasNext();) {
                long id = ((Long) iter.next()).longValue();
                // Every 500th id flushes the previous chunk and starts a new builder. Example:
                // 1200 ids give chunks of 500, 500 and 200; the first two are queried here and the
                // last after the loop.
                if (index % 500 == 0) {
                    if (index > 0 && queryBuilder != null && queryBuilder.length() > 0) {
                        hasLockedThreads = fragment.hasLockedThreads(queryBuilder.toString());
                        if (hasLockedThreads) {
                            break;
                        }
                    }
                    queryBuilder = new StringBuilder();
                }
                index++;
                queryBuilder.append("thread_id").append("=").append(Long.toString(id));
                // No separator follows the last id of a chunk or of the whole set, so no condition
                // ends with OR.
                if (index % 500 != 0 && index < threadIds.size()) {
                    queryBuilder.append(" OR ");
                }
            }
            // A null or empty set never queries and reports false.
            if (!hasLockedThreads && queryBuilder != null && queryBuilder.length() > 0) {
                hasLockedThreads = fragment.hasLockedThreads(queryBuilder.toString());
            }
        }
        return Boolean.valueOf(hasLockedThreads);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (fragment.getActivity() == null) {
            MmsLog.error("ConversationListFragment", "hasLockedThreads activity is null, return");
        } else {
            DeleteThreadDialog.show(fragment.dataListener, threadIds, result.booleanValue(), fragment.getActivity());
        }
    }
}
