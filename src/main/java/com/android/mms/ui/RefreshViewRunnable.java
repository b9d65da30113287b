package com.android.mms.ui;

/**
 * After the draft was saved, the menu and send buttons follow the saved state.
 */
class RefreshViewRunnable implements Runnable {
    final ComposeMessageActivity activity;

    RefreshViewRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.invalidateOptionsMenu();
        activity.updateSendButtons();
    }
}
