/*
 * Runnable that logs that it ran and then calls answer(false) on the rate-limit confirmation
 * activity it was built with.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class ConfirmRateLimitRunnable implements Runnable {
    final ConfirmRateLimitActivity activity;

    ConfirmRateLimitRunnable(ConfirmRateLimitActivity confirmRateLimitActivity) {
        this.activity = confirmRateLimitActivity;
    }

    @Override
    public void run() {
        MmsLog.verbose("ConfirmRateLimitActivity", "Runnable executed.");
        this.activity.answer(false);
    }
}
