/*
 * Receives restore progress broadcasts and copies their counts into the owning AsyncDialogTask. It
 * then updates that task's progress dialog and ongoing notification to match.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.message.R;

class RestoreProgressReceiver extends BroadcastReceiver {
    final AsyncDialogTask task;
    RestoreProgressReceiver(AsyncDialogTask t) {
        task = t;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.teltario.Restore".equals(action)) {
            // Missing extras give Progress -1 and Max 0; the maxProgress stored here is what
            // onPostExecute later uses to fill the bar.
            task.currentProgress = intent.getIntExtra("Progress", -1);
            task.maxProgress = intent.getIntExtra("Max", 0);
            if (task.controller.mProgressDialog != null) {
                task.controller.mProgressDialog.setMessage(task.controller.mActivity.getText(R.string.restoring_messages));
                // Switches the dialog from indeterminate to a counted bar whose label shows
                // current and max.
                task.controller.mProgressDialog.setIndeterminate(false);
                task.controller.mProgressDialog.setProgressNumberFormat("%1d/%2d");
                task.controller.mProgressDialog.setMax(task.maxProgress);
                task.controller.mProgressDialog.setProgress(task.currentProgress);
            }
            if (task.notificationBuilder != null && task.notificationManager != null) {
                // Integer percent, guarded against division by zero: 30 of 120 gives 3000 / 120 =
                // 25%, and Max 0 gives 0%.
                int p = task.maxProgress > 0 ? task.currentProgress * 100 / task.maxProgress : 0;
                task.notificationBuilder.setProgress(task.maxProgress, task.currentProgress, false)
                        .setContentText(p + "%")
                        .setContentInfo(task.currentProgress + "/" + task.maxProgress);
                // Posting under the same tag and id as the first notification updates it in place.
                task.notificationManager.notify("AsyncDialog", 1, task.notificationBuilder.build());
            }
        }
    }
}
