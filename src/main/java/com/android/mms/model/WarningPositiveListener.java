/*
 * OK handler for warning dialogs: it records the acceptance in positiveClicked and then wakes the
 * thread blocked in waitForUserResponse.
 */
package com.android.mms.model;

import android.content.DialogInterface;

class WarningPositiveListener implements DialogInterface.OnClickListener {
    final ShowDialogTask task;

    WarningPositiveListener(ShowDialogTask show) {
        task = show;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RestrictionDialog
                .log("AlertDialog WARNING onPositiveButtonClick");
        // Written before the synchronized notify, so the woken thread sees true once it reacquires
        // the same lock.
        task.owner.positiveClicked = true;
        synchronized (task.owner.lock) {
            task.owner.lock.notify();
            RestrictionDialog.log("tLock notify");
        }
    }
}
