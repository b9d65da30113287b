/*
 * Dialog button listener that passes the clicked dialog and its stored ResultCallback to the
 * compose fragment's dismissAndNotify with false, so dismissal and notification are left to that
 * method.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ConfirmCallbackListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment composeFragment;
    private ResultCallback callback;

    public ConfirmCallbackListener(ComposeMessageFragment composeMessageFragment, ResultCallback resultCallback) {
        this.composeFragment = composeMessageFragment;
        this.callback = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.composeFragment.dismissAndNotify(dialogInterface, this.callback, false);
    }
}
