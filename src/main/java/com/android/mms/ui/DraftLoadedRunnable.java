package com.android.mms.ui;

/**
 * Runs once the draft has loaded: the editor shows it, as MMS composer when it needs one.
 */
class DraftLoadedRunnable implements Runnable {
    final ComposeMessageActivity activity;

    DraftLoadedRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.drawBottomPanel();
        activity.prepareComposerLayout(false);
        activity.updateSendButtons();
    }
}
