/*
 * Runs on the UI thread to build and show the restriction dialog for its owning RestrictionDialog,
 * wiring up the listeners that wake the owner's waiting thread.
 */
package com.android.mms.model;

import android.app.AlertDialog;
import android.content.Context;

import com.android.mms.ui.MessageUtils;

class ShowDialogTask implements Runnable {
    final RestrictionDialog owner;
    final Context context;
    final int titleResId;
    final int messageResId;

    ShowDialogTask(RestrictionDialog dialog, final Context con, final int ti, final int me) {
        owner = dialog;
        context = con;
        titleResId = ti;
        messageResId = me;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        // warning types (1, 3) offer ok/cancel, restricted types (2, 4) only ok
        if (owner.mType == 1
                || owner.mType == 3) {
            builder.setPositiveButton(android.R.string.ok, new WarningPositiveListener(this));
            builder.setNegativeButton(android.R.string.cancel, new WarningNegativeListener(this));
        } else if (owner.mType == 2
                || owner.mType == 4) {
            builder.setPositiveButton(android.R.string.ok, new RestrictedPositiveListener(this));
        }
        // Cancel and dismiss both notify, so a blocked caller is woken however the dialog closes;
        // an extra notify with no waiter has no effect.
        builder.setOnCancelListener(new DialogCancelListener(this));
        // If the activity is finishing, no dialog is shown and the cancel listener is invoked
        // directly, so a waiting thread is still released, with positiveClicked false.
        if (!MessageUtils.isActivityFinishing(context)) {
            owner.dialog = builder.create();
            owner.dialog.setOnDismissListener(new DialogDismissListener(this));
            owner.dialog.show();
        } else {
            new DialogCancelListener(this).onCancel(null);
        }
    }
}
