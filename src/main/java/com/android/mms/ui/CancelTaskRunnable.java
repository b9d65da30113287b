/*
 * Deferred action that cancels the FadingOverlay it was given when it runs.
 */
package com.android.mms.ui;

class CancelTaskRunnable implements Runnable {
    final FadingOverlay task;

    CancelTaskRunnable(FadingOverlay fadingOverlay) {
        this.task = fadingOverlay;
    }

    @Override
    public void run() {
        this.task.cancel();
    }
}
