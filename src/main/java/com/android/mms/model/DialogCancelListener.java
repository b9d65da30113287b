/*
 * Wakes the thread waiting in RestrictionDialog.waitForUserResponse when the dialog is cancelled,
 * notifying under the owner's lock and leaving positiveClicked unchanged.
 */
package com.android.mms.model;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ShowDialogTask task;

    DialogCancelListener(ShowDialogTask show) {
        task = show;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        synchronized (task.owner.lock) {
            RestrictionDialog.log("AlertDialog onCancel");
            task.owner.lock.notify();
            RestrictionDialog.log("tLock notify");
        }
    }
}
