/*
 * Confirm handler for leaving the compose screen. It discards the working message, dismisses the
 * dialog, runs the fragment's forward-intent handling, hides the soft input and finishes the host
 * activity, in that order.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment composeFragment;

    ExitConfirmListener(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.composeFragment.workingMessage.discard();
        dialogInterface.dismiss();
        this.composeFragment.handleForwardIntent();
        this.composeFragment.hideSoftInput();
        this.composeFragment.getActivity().finish();
    }
}
