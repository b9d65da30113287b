/*
 * Handles message 1 on the activity's behalf, treating the class zero dialog as closed without
 * confirmation. It clears the notification, dismisses the dialog, updates the saved state and ends
 * the activity.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.transaction.TransactionHelper;

class ClassZeroHandler extends Handler { 
    final ClassZeroActivity activity;

    ClassZeroHandler(ClassZeroActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Any other message code is ignored.
        if (message.what == 1) {
            TransactionHelper.cancelNotification(
                this.activity, 124
            );
            this.activity.confirmed = false;
            this.activity.mDialog.dismiss();
            this.activity.updateClassZeroState();
            this.activity.finishClassZero();
        }
    }
}
