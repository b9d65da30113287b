/*
 * Shows the activity's too-many-recipients dialog for the stored dialog id when run, so the call
 * can be posted for later.
 */
package com.android.mms.ui;

class ShowDialogRunnable implements Runnable {
    final ComposeMessageActivity activity;
    private int dialogId;

    public ShowDialogRunnable(ComposeMessageActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }
    public void run(){
        activity.getTooManyRecipientsDialog(dialogId).show();
    }
}
