/*
 * Dialog button handler that gives input focus back to the recipients editor when it is visible,
 * then dismisses the dialog; when the editor is hidden it only dismisses.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class FocusDismissListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment composeFragment;

    FocusDismissListener(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.composeFragment.isRecipientsVisible()) {
            this.composeFragment.recipientsEditor.requestFocus();
        }
        dialogInterface.dismiss();
    }
}
