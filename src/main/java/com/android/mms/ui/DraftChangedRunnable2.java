/*
 * Posted when a thread's draft state changes: run logs the thread id and draft flag, then calls
 * notifyDataSetChanged on the list adapter so the list rebinds its rows.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class DraftChangedRunnable2 implements Runnable {
    final ConversationListFragment fragment;
    final long threadId;
    final boolean hasDraft;

    DraftChangedRunnable2(ConversationListFragment fragment, long threadId, boolean hasDraft) {
        this.fragment = fragment;
        this.threadId = threadId;
        this.hasDraft = hasDraft;
    }

    @Override
    public void run() {
        MmsLog.debug("ConversationListFragment", "onDraftChanged: threadId=" + threadId + ", hasDraft=" + hasDraft);
        fragment.listAdapter.notifyDataSetChanged();
    }
}
