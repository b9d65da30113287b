/*
 * Delayed action that shows the controller's progress dialog once the wait has passed.
 */
package com.android.mms.ui;

class ProgressDialogShower implements Runnable {
    final ProgressDialogController controller;
    ProgressDialogShower(ProgressDialogController c) {
        controller = c;
    }

    @Override
    public void run() {
        // The delayed post can fire after the dialog was cleared or the activity began finishing
        // or was destroyed, so any of these skips the show.
        if (controller.mProgressDialog != null &&
                controller.mActivity != null && !controller.mActivity.isFinishing() && !controller.mActivity.isDestroyed()) {
            controller.mProgressDialog.show();
        }
    }
}
