/*
 * When the read report dialog is cancelled, runs the caller's callback without sending reports,
 * dismisses the dialog, and for status 128 clears the dialog-shown flag.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ReportDialogCancelListener implements DialogInterface.OnCancelListener {
    final ReadReportDialogRunnable parent;

    ReportDialogCancelListener(ReadReportDialogRunnable passed) {
        parent = passed;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (parent.outer.callback != null) {
            parent.outer.callback.run();
        }
        dialog.dismiss();
        // 128: read status "read"
        if (parent.outer.status == 128) {
            MessageUtils.setReadReportDialogShown(false);
        }
    }
}
