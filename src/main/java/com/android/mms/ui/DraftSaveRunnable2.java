/*
 * Saves the working message as an MMS draft and keeps the returned Uri in the fragment's
 * pendingUri, which may be null.
 */
package com.android.mms.ui;

class DraftSaveRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;

    DraftSaveRunnable2(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        this.fragment.pendingUri = this.fragment.workingMessage.saveAsMms(false);
    }
}
