/*
 * Holds the activity, handler and shared progress dialog that AsyncDialogTask and
 * ProgressDialogShower use to run work behind a deferred progress dialog.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressDialogController {
    final Activity mActivity;

    // use a handler to defer the progress dialog being shown to avoid the
    // apperance of flashing dialog for really short tasks.
    final Handler mHandler;
    ProgressDialog mProgressDialog;
    /**
     * Read by AsyncDialogTask when it builds the dialog and at each stage; runWithProgress does
     * not reset it, so a value set by runWithRestoreProgress carries over to later tasks.
     */
    boolean restoreMode = false;

    public ProgressDialogController(Activity parent) {
        mActivity = parent;
        // Binds to the looper of the constructing thread, which is where the delayed
        // ProgressDialogShower will run.
        mHandler = new Handler();
    }

    Runnable showDialogRunnable = new ProgressDialogShower(this);
    public void runWithProgress(Runnable r, Runnable onComplete, int messageId) {
        new AsyncDialogTask(this,messageId, onComplete).execute(new Runnable[] { r });
    }
    public void runWithRestoreProgress(Runnable r, Runnable onComplete, int messageId, boolean restoreMode) {
        this.restoreMode = restoreMode;
        new AsyncDialogTask(this, messageId, onComplete).execute(new Runnable[] { r });
    }

    /**
     * Removes the pending show first so the dialog cannot appear afterwards; nulling makes the
     * next task create a fresh dialog.
     */
    public void dismissProgress() {
        mHandler.removeCallbacks(showDialogRunnable);
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
