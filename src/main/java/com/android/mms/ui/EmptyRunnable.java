/*
 * Runnable whose run does nothing; it holds the ThreadLimitChecker that created it.
 */
package com.android.mms.ui;

class EmptyRunnable implements Runnable {
    final ThreadLimitChecker outer;

    EmptyRunnable(ThreadLimitChecker runnable) {
        outer = runnable;
    }

    @Override
    public void run() {
    }
}
