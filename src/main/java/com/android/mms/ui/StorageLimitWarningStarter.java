/*
 * Opens WarnOfStorageLimitsActivity from the fragment. It runs 2 s after ThreadLimitChecker posts
 * it, so the fragment may no longer have an activity; in that case it only logs and starts
 * nothing.
 */
package com.android.mms.ui;

import android.content.Intent;

import com.android.mms.util.MmsLog;

class StorageLimitWarningStarter implements Runnable {
    final ThreadLimitChecker outer;

    StorageLimitWarningStarter(ThreadLimitChecker runnable) {
        outer = runnable;
    }

    @Override
    public void run() {
        if (outer.fragment.getActivity() != null) {
            Intent intent = new Intent(outer.fragment.getActivity(), WarnOfStorageLimitsActivity.class);
            outer.fragment.startActivity(intent);
        } else {
            MmsLog.verbose("ConversationListFragment", "Activity=null,we dont start WarnOfStorageLimitsActivity");
        }
    }
}
