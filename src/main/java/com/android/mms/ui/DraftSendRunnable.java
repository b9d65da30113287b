package com.android.mms.ui;

/**
 * Sends the saved MMS draft; DraftSaveRunnable2 must have set pendingUri first.
 */
class DraftSendRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final int mode;

    DraftSendRunnable(ComposeMessageFragment composeMessageFragment, int i) {
        this.fragment = composeMessageFragment;
        this.mode = i;
    }

    @Override
    public void run() {
        if (this.fragment.pendingUri != null) {
            ComposeUtils.sendMmsDraft(this.fragment.getActivity(), this.fragment.pendingUri, this.mode);
        }
    }
}
