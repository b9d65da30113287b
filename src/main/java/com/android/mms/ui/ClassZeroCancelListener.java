/*
 * Dialog button handler that dismisses the class zero message without marking it confirmed, then
 * ends the activity.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import com.android.mms.transaction.TransactionHelper;

class ClassZeroCancelListener implements DialogInterface.OnClickListener { 
    final ClassZeroActivity activity;

    ClassZeroCancelListener(ClassZeroActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void onClick(DialogInterface dialog, int which) {
        // The confirm button and the timeout handler also cancel this notification id.
        TransactionHelper.cancelNotification(
            this.activity,
            124
        );
        dialog.dismiss();
        this.activity.finishClassZero();
    }
}
