/*
 * Cancel handler for warning dialogs: it wakes the waiting thread under the owner's lock without
 * setting positiveClicked, so isPositiveClicked reads false.
 */
package com.android.mms.model;

import android.content.DialogInterface;

class WarningNegativeListener implements DialogInterface.OnClickListener {
    final ShowDialogTask task;

    WarningNegativeListener(ShowDialogTask show) {
        task = show;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized (task.owner.lock) {
            RestrictionDialog
                    .log("AlertDialog WARNING onNegativeButtonClick");
            task.owner.lock.notify();
            RestrictionDialog.log("tLock notify");
        }
    }
}
