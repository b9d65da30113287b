package com.android.mms.ui;

/**
 * Runs after the shared streams were added: the message is enabled again and the attachment
 * views are brought up to date.
 */
class AddAttachmentsDoneRunnable implements Runnable {
    final ComposeMessageActivity activity;

    AddAttachmentsDoneRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mWorkingMessage.setEnabled(true);
        activity.refreshAttachmentState(false);
    }
}
