/*
 * Shows the short cannot_save_message toast using the forwarding task's activity;
 * ForwardMessageTask posts it to the UI thread when saving the draft fails.
 */
package com.android.mms.ui;

import android.widget.Toast;

import com.teltario.message.R;

class SaveFailureToast implements Runnable {
    final ForwardMessageTask task;

    SaveFailureToast(ForwardMessageTask forwardMessageTask) {
        this.task = forwardMessageTask;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, R.string.cannot_save_message, Toast.LENGTH_SHORT).show();
    }
}
