/*
 * Restores the editor after a send is interrupted: it refreshes the send buttons, loads a pending
 * draft and clears the sending flag.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class InterruptSendingRunnable
    implements Runnable
{

    InterruptSendingRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        MmsLog.debug("ComposeMessageActivity", "onInterruptSending");
        activity.updateSendButtons();
        if(activity.draftPending)
            activity.loadDraft();
        // The flag is cleared before invalidateOptionsMenu, so the rebuilt menu sees the activity
        // as no longer sending.
        activity.mIsSending = false;
        activity.invalidateOptionsMenu();
    }

    final ComposeMessageActivity activity;
}
