/*
 * Displays the given text in a short toast through the application context, needing no activity;
 * the stored WorkingMessage is never read.
 */
package com.android.mms.data;

import android.widget.Toast;

import com.android.mms.MmsApp;

class ToastMessageTask implements Runnable {
    final WorkingMessage draftController;
    final String message;

    ToastMessageTask(WorkingMessage this$0, String message) {
        super();
        draftController = this$0;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(MmsApp.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
