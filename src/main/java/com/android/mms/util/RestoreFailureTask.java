package com.android.mms.util;

import android.app.Activity;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.teltario.message.R;

/**
 * Runs after RestoreTask: tells the user the restore is complete, or that it failed and closes the
 * screen.
 */
class RestoreFailureTask implements Runnable {
    final ContextWrapper context;

    RestoreFailureTask(ContextWrapper context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (RestoreTask.sSucceeded) {
            BackupUtils.showRestoreComplete(context);
        } else {
            Toast.makeText(context, context.getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
