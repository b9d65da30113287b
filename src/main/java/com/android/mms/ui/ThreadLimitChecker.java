/*
 * Checks with MessageDeleteLimit whether conversations exceed the limit and, if so, posts the
 * storage-limit warning to the fragment's handler with a 2 s delay. UI work goes through
 * runOnUiThread, and ListRefreshRunnable is sent on every run, whatever the result.
 */
package com.android.mms.ui;

import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MmsLog;

class ThreadLimitChecker implements Runnable {
    final ConversationListFragment fragment;

    ThreadLimitChecker(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (MessageDeleteLimit.checkForThreadsOverLimit(fragment.getActivity())) {
            MmsLog.verbose("ConversationListFragment", "checkForThreadsOverLimit TRUE");
            fragment.mHandler.postDelayed(new StorageLimitWarningStarter(this), 2000L);
        } else {
            MmsLog.verbose("ConversationListFragment", "checkForThreadsOverLimit silently turning on recycler");
            fragment.getActivity().runOnUiThread(new EmptyRunnable(this));
        }
        fragment.getActivity().runOnUiThread(new ListRefreshRunnable(this));
    }
}
