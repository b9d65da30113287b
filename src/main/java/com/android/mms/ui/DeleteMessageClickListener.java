/*
 * Dialog button handler that dismisses the dialog and starts a background DeleteMessageTask for
 * the stored message, whichever button index is passed.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class DeleteMessageClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final MessageItem item;
    public DeleteMessageClickListener (ComposeMessageActivity act, MessageItem messageItem){
        activity = act;
        item = messageItem;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new DeleteMessageTask(this).execute();
    }
}
