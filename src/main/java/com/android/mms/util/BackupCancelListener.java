/*
 * Forwards a dialog cancel, such as a back press or an outside touch, to the held
 * DeleteConfirmCallback's onCancel.
 */
package com.android.mms.util;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {
    final DeleteConfirmCallback action;
    
    BackupCancelListener(DeleteConfirmCallback action) {
        this.action = action;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.action.onCancel();
    }
}
