/*
 * Broadcast receiver that stores the THREAD_ID extra on the activity, using -100 when the extra is
 * missing, and closes the activity if its conversation has no messages.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.util.MmsLog;

class DownloadFinishReceiver extends BroadcastReceiver {
    final ComposeMessageActivity activity;

    DownloadFinishReceiver(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.mCheckDownloadThreadId = intent.getLongExtra("THREAD_ID", -100L);
        // The finish check looks only at the current conversation's count, not at the received
        // thread id; a null conversation keeps the activity open.
        if (activity.conversation != null && activity.conversation.getMessageCount() == 0) {
            MmsLog.verbose("ComposeMessageActivity", "mDownloadFinishReceiver, mConversation.getMessageCount() = " + activity.conversation.getMessageCount() + "; mConversation.getThreadId() = " + activity.conversation.getThreadId());
            activity.finish();
        }
    }
}
