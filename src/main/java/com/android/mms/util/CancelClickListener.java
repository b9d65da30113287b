/*
 * Maps any button click to the held DeleteConfirmCallback's onCancel, ignoring the dialog and
 * which button was pressed.
 */
package com.android.mms.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final DeleteConfirmCallback action;
    
    CancelClickListener(DeleteConfirmCallback action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.action.onCancel();
    }
}
