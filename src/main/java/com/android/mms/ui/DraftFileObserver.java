/*
 * Watches a file path. When a write closes, it posts the activity's draft refresh, but only if a
 * refresh is pending and the current and last screens differ.
 */
package com.android.mms.ui;

import android.os.FileObserver;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

class DraftFileObserver extends FileObserver {
    final ComposeMessageActivity activity;

    public DraftFileObserver(ComposeMessageActivity owner,String path, int mask) {
        super(path, mask);
        activity = owner;
    }

    public void onEvent(int event, String path) {
        // Tests a bit of the event mask, so events that combine CLOSE_WRITE with other bits still
        // match.
        if ((event & FileObserver.CLOSE_WRITE) > 0) {
            MmsLog.debug("ComposeMessageActivity", "DraftFileObserver onEvent CLOSE_WRITE phone mode");
            MmsLog.verbose("ComposeMessageActivity", "mNeedRefreshDraft = " + activity.draftPending + "; dds = " + (MmsApp.getNowScreen() != MmsApp.getLastScreen()));
            if (activity.draftPending && (MmsApp.getNowScreen() != MmsApp.getLastScreen())) {
                // Removing first keeps at most one refresh queued when several writes close in a
                // row.
                activity.mHandler.removeCallbacks(activity.refreshRunnable);
                activity.mHandler.post(activity.refreshRunnable);
            }
        }
    }
}
