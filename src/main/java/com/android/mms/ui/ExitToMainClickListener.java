/*
 * Discards the working message, then opens the conversation list with CLEAR_TOP, which drops
 * activities above an existing instance of it, and finishes the compose activity.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.content.Intent;

class ExitToMainClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    ExitToMainClickListener(ComposeMessageActivity owner) {
        activity = owner;
    }
    public void onClick(DialogInterface dialog, int which) {
        activity.mWorkingMessage.discard();
        dialog.dismiss();
        Intent returnToMain = new Intent(activity, MessageUtils.getConversationListClass(activity));
        returnToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(returnToMain);
        activity.finish();
    }
}
