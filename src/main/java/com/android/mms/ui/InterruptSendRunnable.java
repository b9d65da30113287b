/*
 * Restores the compose UI after sending stops. It refreshes the send button, hides the keyboard if
 * a hide was pending, clears the attachment-changed flag and invalidates the options menu so it is
 * rebuilt.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class InterruptSendRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    InterruptSendRunnable(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageFragment", "onInterruptSending");
        this.fragment.updateSendButtonState();
        if (this.fragment.hideKeyboardPending) {
            this.fragment.hideSoftInput();
        }
        this.fragment.isAttachmentChanged = false;
        this.fragment.getActivity().invalidateOptionsMenu();
    }
}
