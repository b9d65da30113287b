/*
 * Releases IncomingNotificationActivity's wake lock when it gets a message whose what is 1; the
 * isHeld check stops a repeated or late message from releasing a lock that is no longer held.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.util.MmsLog;

class WakeLockHandler extends Handler {
	final IncomingNotificationActivity activity;

    WakeLockHandler(IncomingNotificationActivity activity) {
		this.activity = activity;
	}
    @Override
    public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (activity.mWakeLock != null && activity.mWakeLock.isHeld()) {
				MmsLog.d(activity.TAG, "wake lock release");
				activity.mWakeLock.release();
			}
		}
	}
}
