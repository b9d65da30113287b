package com.android.mms.ui;

/**
 * After a SIM change, the send buttons and menu follow the SIMs now present.
 */
class SimStateRefreshRunnable implements Runnable {
    final ComposeMessageActivity activity;

    SimStateRefreshRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateSendButtons();
        activity.invalidateOptionsMenu();
    }
}
