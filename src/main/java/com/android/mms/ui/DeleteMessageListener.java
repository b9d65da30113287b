/*
 * Confirm button handler for deleting one message: it dismisses the dialog, then starts a
 * DeleteMessageTask2, which reads this listener's fragment and item to do the delete off the UI
 * thread.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class DeleteMessageListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment composeFragment;
    final MessageItem item;

    public DeleteMessageListener(ComposeMessageFragment composeMessageFragment, MessageItem messageItem) {
        this.composeFragment = composeMessageFragment;
        this.item = messageItem;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        new DeleteMessageTask2(this).execute(new Void[0]);
    }
}
