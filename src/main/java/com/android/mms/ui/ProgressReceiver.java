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
        int progress = intent.getIntExtra("progress", 0);
        switch (progress) {
            case -2:
            case 100:
                activity.setProgressBarVisibility(false);
                break;
            case -1:
                activity.setProgressBarVisibility(true);
                break;
            default:
                activity.setProgress(progress * 100);
                break;
        }
    }
}
