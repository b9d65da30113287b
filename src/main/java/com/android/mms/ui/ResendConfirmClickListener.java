/*
 * On confirmation, starts a new thread that resends the stored SMS URIs, so the provider updates
 * and the broadcast run off the UI thread.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

class ResendConfirmClickListener implements DialogInterface.OnClickListener {
    ArrayList uris;
    final GroupSmsResendTask resendTask;


    ResendConfirmClickListener(GroupSmsResendTask task, ArrayList urisVal) {
        resendTask = task;
        uris = urisVal;
    }

    public void onClick(DialogInterface dialog, int which) {
        new Thread(new ResendMessagesRunnable(this)).start();
    }
}
