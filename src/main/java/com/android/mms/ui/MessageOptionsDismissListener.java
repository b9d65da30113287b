package com.android.mms.ui;

import android.content.DialogInterface;

/**
 * Drops the intent entries of the closed message options dialog.
 */
class MessageOptionsDismissListener implements DialogInterface.OnDismissListener {
    final ComposeMessageFragment fragment;

    MessageOptionsDismissListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.mSlideshowIntents != null) {
            fragment.mSlideshowIntents.clear();
            fragment.mSlideshowIntents = null;
        }
    }
}
