/*
 * On the dialog's OK button, runs the caller's callback and dismisses the dialog without sending
 * any report. For status 128 it also clears the read report dialog-shown flag.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ReportDialogOkListener implements DialogInterface.OnClickListener {
    final ReadReportDialogRunnable parent;

    ReportDialogOkListener(ReadReportDialogRunnable passed) {
        parent = passed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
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
