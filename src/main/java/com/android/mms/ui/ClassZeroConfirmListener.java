/*
 * Dialog button handler that marks the class zero message confirmed, has the activity act on that
 * state, then closes the dialog and ends the activity.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import com.android.mms.transaction.TransactionHelper;

class ClassZeroConfirmListener implements DialogInterface.OnClickListener { 
    final ClassZeroActivity activity;

    ClassZeroConfirmListener(ClassZeroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TransactionHelper.cancelNotification(
            this.activity, 124
        );
        // UriLoadTask skips refreshing the new-message indicator once confirmed is true.
        this.activity.confirmed = true;
        this.activity.updateClassZeroState();
        dialog.dismiss();
        this.activity.finishClassZero();
    }
}
