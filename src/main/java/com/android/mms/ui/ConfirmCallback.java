package com.android.mms.ui;

import android.content.DialogInterface;

/**
 * "Keep" in the discard-draft dialog: the deferred action runs and the draft saved on the way out
 * is announced.
 */
class ConfirmCallback implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    final Runnable deferredRunnable;

    ConfirmCallback(ComposeMessageFragment fragment, Runnable deferredRunnable) {
        this.fragment = fragment;
        this.deferredRunnable = deferredRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deferredRunnableRan = true;
        deferredRunnable.run();
    }
}
