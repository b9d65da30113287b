/*
 * Watches a draft path and, on each close-after-write event, queues a refresh of the conversation
 * list on the fragment's handler, plus a one-time clear on large screens.
 */
package com.android.mms.ui;

import android.os.FileObserver;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

class DraftFileObserver3 extends FileObserver {
    final ConversationListFragment fragment;

    public DraftFileObserver3(ConversationListFragment fragment, String path, int mask) {
        super(path, mask);
        this.fragment = fragment;
    }

    @Override
    public void onEvent(int event, String path) {
        // Bit 8 is FileObserver.CLOSE_WRITE; removing the callback before posting keeps at most
        // one refresh queued.
        if((event & 8) > 0) {
            MmsLog.debug("ConversationListFragment", "DraftFileObserver onEvent CLOSE_WRITE");
            this.fragment.mHandler.removeCallbacks(this.fragment.refreshRunnable);
            this.fragment.mHandler.post(this.fragment.refreshRunnable);
            if(MmsApp.isScreenLarge) {
                this.fragment.mHandler.removeCallbacks(this.fragment.clearRunnable);
                this.fragment.mHandler.post(this.fragment.clearRunnable);
                // Resetting the shared flag means the clear is posted only on the first such
                // event.
                MmsApp.isScreenLarge = false;
            }
        }
    }
}
