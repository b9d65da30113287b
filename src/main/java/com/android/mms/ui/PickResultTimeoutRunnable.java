package com.android.mms.ui;

/**
 * Shows the adding-recipients progress when resolving picked contacts takes longer than a second;
 * the pick runnables remove it from the handler and dismiss the dialog when they finish.
 */
class PickResultTimeoutRunnable implements Runnable {
    final ComposeMessageActivity activity;

    PickResultTimeoutRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getAddingRecipientsDialog().show();
    }
}
