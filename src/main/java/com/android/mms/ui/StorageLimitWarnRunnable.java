/*
 * Delayed step of ConversationLimitChecker. If the conversation list still has an activity, it
 * opens WarnOfStorageLimitsActivity and records that the message limit was checked; otherwise it
 * only logs. The activity check is needed because this runs 2000 ms after it is posted.
 */
package com.android.mms.ui;

import android.content.Intent;

import com.android.mms.util.MmsLog;

class StorageLimitWarnRunnable implements Runnable {
    final ConversationLimitChecker limitChecker;

    StorageLimitWarnRunnable(ConversationLimitChecker conversationLimitChecker) {
        this.limitChecker = conversationLimitChecker;
    }

    @Override
    public void run() {
        if (this.limitChecker.conversationList.getActivity() != null) {
            Intent intent = new Intent(this.limitChecker.conversationList.getActivity(), WarnOfStorageLimitsActivity.class);
            this.limitChecker.conversationList.startActivity(intent);
            this.limitChecker.conversationList.markCheckedMessageLimit();
            return;
        }
        MmsLog.verbose("ConversationList", "Activity=null,we dont start WarnOfStorageLimitsActivity");
    }
}
