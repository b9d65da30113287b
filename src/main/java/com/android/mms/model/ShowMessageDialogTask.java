/*
 * Runs on the UI thread to show a dialog with the owner's title and message for one message item.
 * For warning types, its OK button forwards that item through ComposeMessageClickListener.
 */
package com.android.mms.model;

import android.app.AlertDialog;
import android.content.Context;

import com.android.mms.ui.MessageItem;

class ShowMessageDialogTask implements Runnable {
    final RestrictionDialog owner;
    final Context context;
    final MessageItem messageItem;

    ShowMessageDialogTask(RestrictionDialog dialog, final Context con, MessageItem item) {
        owner = dialog;
        context = con;
        messageItem = item;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(owner.titleResId);
        builder.setMessage(owner.messageResId);

        // warning types (1, 3) offer ok/cancel, restricted types (2, 4) only ok
        if (owner.mType == 1
                || owner.mType == 3) {
            builder.setPositiveButton(android.R.string.ok, new ComposeMessageClickListener(this));
            // Null listeners mean these buttons only close the dialog; nothing on this path
            // notifies the owner's lock.
            builder.setNegativeButton(android.R.string.cancel, null);

        } else if (owner.mType == 2
                || owner.mType == 4) {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.setOnCancelListener(null);
        builder.show();
    }
}
