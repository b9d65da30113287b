package com.android.mms.ui;

/**
 * Shows the saved MMS draft; DraftSaveRunnable2 must have set pendingUri first.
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
            ComposeUtils.viewSlideshow(this.fragment.getActivity(), this.fragment.pendingUri, null, this.mode);
        }
    }
}
