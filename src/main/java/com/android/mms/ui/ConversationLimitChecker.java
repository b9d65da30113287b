/*
 * Runnable that asks MessageDeleteLimit whether threads are over the limit for the conversation
 * list's activity. If so, it posts a StorageLimitWarnRunnable on the list's handler to run after
 * 2000 ms; if not, it runs EmptyTaskOne on the UI thread. In both cases EmptyTaskTwo then runs on
 * the UI thread.
 */
package com.android.mms.ui;

import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MmsLog;

class ConversationLimitChecker implements Runnable {
    final ConversationList conversationList;

    ConversationLimitChecker(ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void run() {
        if (MessageDeleteLimit.checkForThreadsOverLimit(this.conversationList.getActivity())) {
            MmsLog.verbose("ConversationList", "checkForThreadsOverLimit TRUE");
            this.conversationList.mHandler.postDelayed(new StorageLimitWarnRunnable(this), 2000);
        } else {
            MmsLog.verbose("ConversationList", "checkForThreadsOverLimit silently turning on recycler");
            this.conversationList.runOnUiThread(new EmptyTaskOne(this));
        }
        this.conversationList.runOnUiThread(new EmptyTaskTwo(this));
    }
}
