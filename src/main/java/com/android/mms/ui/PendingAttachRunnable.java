/*
 * Deferred task that, when run, adds the activity's pending attachment of the given type through
 * MessageUtils.
 */
package com.android.mms.ui;

class PendingAttachRunnable implements Runnable {

    final ComposeMessageActivity activity;

    final int type;

    PendingAttachRunnable(ComposeMessageActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        // The field is read at run time, not when the task is built, so an attachment cleared in
        // between adds nothing.
        if (activity.mPendingAttachment != null) {
            MessageUtils.addAttachment(this.activity, activity.mPendingAttachment, type);
        }
    }
}
