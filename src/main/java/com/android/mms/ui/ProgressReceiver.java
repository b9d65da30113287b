package com.android.mms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the sending progress of the conversation on screen in the host's progress bar.
 */
class ProgressReceiver extends BroadcastReceiver {
    final ComposeMessageFragment fragment;

    ProgressReceiver(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = fragment.getActivity();
        // Only broadcasts whose token is this conversation's thread id count.
        if (activity == null || intent.getLongExtra("token", -1) != fragment.conversation.getThreadId()) {
            return;
        }
        ProgressStatusReceiver.showProgress(activity, intent.getIntExtra("progress", 0));
    }
}
