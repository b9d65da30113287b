/*
 * Runnable that only forwards run() to the owning BusyStateManager's runCallback, so that call can
 * be posted as a task.
 */
package com.android.mms.util;

class CallbackRunnable implements Runnable {
    final BusyStateManager host;

    CallbackRunnable(BusyStateManager host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.runCallback();
    }
}
