/*
 * UI-thread step of ThreadLimitChecker that calls markCheckedMessageLimitShown on its fragment
 * after every limit check.
 */
package com.android.mms.ui;

class ListRefreshRunnable implements Runnable {
    final ThreadLimitChecker outer;

    ListRefreshRunnable(ThreadLimitChecker runnable) {
        outer = runnable;
    }

    @Override
    public void run() {
        outer.fragment.markCheckedMessageLimitShown();
    }
}
