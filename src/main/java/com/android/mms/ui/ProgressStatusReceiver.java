/*
 * Receives progress broadcasts and shows them on the activity's window progress bar. It acts only
 * when the action matches and the token extra equals the current conversation's thread id.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressStatusReceiver extends BroadcastReceiver {
    final ComposeMessageActivity activity;

    ProgressStatusReceiver(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.mms.PROGRESS_STATUS".equals(intent.getAction()) && intent.getLongExtra("token", -1) == activity.conversation.getThreadId()) {
            // A missing progress extra reads as 0.
            showProgress(activity, intent.getIntExtra("progress", 0));
        }
    }

    /** Shows a sending progress in the window's progress bar of the activity. */
    static void showProgress(Activity activity, int value) {
        // -2 and 100 hide the bar and -1 shows it; any other value is scaled by 100 into the
        // window's 0–10000 range, so 45 becomes 4500.
        switch (value) {
            case -2:
            case 100:
                activity.setProgressBarVisibility(false);
                break;
            case -1:
                activity.setProgressBarVisibility(true);
                break;
            default:
                activity.setProgress(value * 100);
                break;
        }
    }
}
