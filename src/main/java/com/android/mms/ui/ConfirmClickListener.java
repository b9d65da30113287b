/*
 * Confirmation button handler that sends the fragment's message through sendMessage(true) and then
 * dismisses the dialog, whichever button index was pressed.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;

    ConfirmClickListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.sendMessage(true);
        dialog.dismiss();
    }
}
