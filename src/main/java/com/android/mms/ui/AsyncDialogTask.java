/*
 * Runs caller-supplied Runnables on a background thread behind a progress dialog that appears only
 * if the work takes longer than 500 ms. The dialog is owned by ProgressDialogController and
 * created on demand. onPreExecute schedules the controller's showDialogRunnable. In restore mode
 * it also registers a RestoreProgressReceiver and posts an ongoing notification. That receiver
 * writes currentProgress and maxProgress into this task and updates both the dialog and the
 * notification. doInBackground runs the Runnables and cancels the pending show. onPostExecute
 * fills the bar, turns the notification into a tappable completion notice, unregisters the
 * receiver, dismisses the dialog and runs onComplete.
 */
package com.android.mms.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class AsyncDialogTask extends AsyncTask<Runnable, Void, Void> {
    /**
     * Shared with RestoreProgressReceiver and ProgressDialogShower, which read and change the same
     * dialog and restore flag through it.
     */
    final ProgressDialogController controller;
    NotificationManager notificationManager;
    Notification.Builder notificationBuilder;
    private RestoreProgressReceiver restoreReceiver;
    final Runnable onComplete;
    /**
     * Stays -1 until a restore broadcast arrives; onPostExecute reads -1 as "no count known" and
     * fills a 100-of-100 bar instead.
     */
    int maxProgress = -1;
    int currentProgress = 0;

    public AsyncDialogTask(ProgressDialogController c, int messageId, Runnable onComplete) {
        controller = c;
        this.onComplete = onComplete;

        // The controller's dialog is reused across tasks, so its style is fixed by whichever task
        // created it, while the message and cleared formats below are applied for every task.
        if(controller.mProgressDialog == null) {
            controller.mProgressDialog = createProgressDialog();
        }
        // Null formats hide the count and percent labels until RestoreProgressReceiver sets a
        // number format.
        controller.mProgressDialog.setProgressNumberFormat(null);
        controller.mProgressDialog.setProgressPercentFormat(null);
        controller.mProgressDialog.setMessage(controller.mActivity.getText(messageId));
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(controller.mActivity);
        dialog.setIndeterminate(true);
        // Restore mode gets a horizontal bar so counts from broadcasts can be drawn; every other
        // task gets a spinner.
        if(controller.restoreMode) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor outside touches close the dialog; only the end of a task or
        // dismissProgress does.
        dialog.setCancelable(false);
        return dialog;
    }

    private void showRestoreNotification() {
        Context context = MmsApp.getInstance().getApplicationContext();
        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Builder and manager are kept in fields so RestoreProgressReceiver and onPostExecute
        // update this same notification, tag "AsyncDialog" with id 1.
        notificationBuilder = new Notification.Builder(context);
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(controller.mActivity.getText(R.string.menu_restore_sms))
                .setTicker(controller.mActivity.getText(R.string.menu_restore_sms))
                .setLights(0xffffffff, 1000, 1000)
                .setProgress(50, 20, true)
                .setAutoCancel(false);
        Notification n = notificationBuilder.build();
        mNM.notify("AsyncDialog", 1, n);
        notificationManager = mNM;
    }

    /**
     * Runs each input in order on the calling thread; an exception from one skips the rest.
     */
    protected Void runTasks(Runnable... inputs) {
        if (inputs != null) {
            try {
                for (Runnable r : inputs) {
                    r.run();
                }
            } finally {

                // Removing the pending show here, even when a Runnable throws, means work that
                // ends inside the 500 ms delay never flashes the dialog.
                controller.mHandler.removeCallbacks(controller.showDialogRunnable);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
       if (controller.restoreMode) {
            if (notificationBuilder != null && notificationManager != null) {
                notificationBuilder.setContentTitle(controller.mActivity.getText(R.string.result_restore_complete));
                notificationBuilder.setContentText("100%");
                // Example: broadcasts reported Max 120, so the bar shows 120 of 120 with info
                // "120/120"; if none arrived, it shows 100 of 100 with empty info.
                if (maxProgress == -1) {
                    notificationBuilder.setProgress(100, 100, false);
                    notificationBuilder.setContentInfo("");
                } else {
                    notificationBuilder.setProgress(maxProgress, maxProgress,
                            false);
                    notificationBuilder.setContentInfo(maxProgress + "/"
                            + maxProgress);
                }
                // Tapping the finished notification opens this package's messaging main activity;
                // FLAG_IMMUTABLE keeps the PendingIntent's intent from being changed by whoever
                // fires it.
                Intent notificationIntent = new Intent("android.intent.action.MAIN");
                notificationIntent.addCategory("android.intent.category.APP_MESSAGING");
                notificationIntent.setPackage(
                        MmsApp.getInstance().getApplicationContext().getPackageName());
                PendingIntent contentIntent = PendingIntent.getActivity(
                        MmsApp.getInstance().getApplicationContext(), 0, notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);
                // Cancelling and re-posting under the same tag and id replaces the ongoing
                // notification with the dismissable one.
                notificationManager.cancel("AsyncDialog", 1);
                notificationManager.notify("AsyncDialog", 1, notificationBuilder.build());
            }

            // Unregistered only here, so progress broadcasts reach the task for its whole run;
            // nulling prevents a second unregister.
            if (restoreReceiver != null) {
                MmsApp.getInstance().unregisterReceiver(restoreReceiver);
                restoreReceiver = null;
            }
        }
        BaseActivity.dismissProgressDialog();

        // When the activity is finishing, the dialog is left as is and onComplete is not run.
        if (controller.mActivity.isFinishing()) {
            return;
        }

        if (controller.mProgressDialog != null && controller.mProgressDialog.isShowing()) {
            if (maxProgress == -1) {
                controller.mProgressDialog.setMax(100);
                controller.mProgressDialog.setProgress(100);
            } else {
                controller.mProgressDialog.setMax(maxProgress);
                controller.mProgressDialog.setProgress(maxProgress);
            }
            try {
                controller.mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                MmsLog.w("AsyncDialog", "Progress dialog dismiss warning : " + e);
                controller.mProgressDialog = null;
            }
        }
        
        // Runs on the main thread after the dialog has been dismissed.
        if (onComplete != null) {
            onComplete.run();
        }
   }

    @Override
    protected Void doInBackground(Runnable... inputs) {
        return runTasks(inputs);
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the main thread before doInBackground, so the show is queued 500 ms
        // ahead and runTasks can still remove it.
        controller.mHandler.postDelayed(controller.showDialogRunnable, 500);
        if (controller.restoreMode) {
            // Registering before the background work starts lets the first restore progress
            // broadcast reach the receiver.
            IntentFilter filter = new IntentFilter("com.teltario.Restore");
            restoreReceiver = new RestoreProgressReceiver(this);
            MmsApp.getInstance().registerReceiver(restoreReceiver, filter);
            showRestoreNotification();
        }
    }
}
