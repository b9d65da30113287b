/*
 * Releases QuickReplyActivity's wake lock when it receives a message whose what is 1. Other
 * messages are ignored.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.util.MmsLog;

class QuickReplyWakeLockHandler extends Handler {
    final QuickReplyActivity activity;

    QuickReplyWakeLockHandler(QuickReplyActivity activity) {
        this.activity = activity;
    }
    
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Checking isHeld avoids releasing a lock that has already been let go, which would
            // throw.
            if ((activity.mWakeLock != null) && (activity.mWakeLock.isHeld())) {
                MmsLog.d(activity.TAG, "wake lock release");
                activity.mWakeLock.release();
            }
        }
    }
}
