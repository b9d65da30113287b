/*
 * Wakes one thread waiting on the owner's lock whenever the dialog closes for any reason, so a
 * waiter is released even when no button listener notifies.
 */
package com.android.mms.model;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ShowDialogTask task;

    DialogDismissListener(ShowDialogTask show) {
        task = show;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        RestrictionDialog.log("AlertDialog onDismiss");
        synchronized (task.owner.lock) {
            task.owner.lock.notify();
            RestrictionDialog.log("tLock notify");
        }
    }
}
