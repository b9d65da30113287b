/*
 * Shows the read-report dialog unless one is already showing. If a dialog is showing, it runs
 * outer.callback when set and logs. Otherwise it builds send, confirm and cancel listeners around
 * this runnable and passes them to ComposeUtils.showReadReportDialog with outer.context.
 */
package com.android.mms.ui;

import android.app.Application;

import com.android.mms.util.AppLog;

import java.util.Map;

class ReadReportDialogRunnable implements Runnable {
  final ReadReportRunnable2 outer;
  final Map<String, String> map;
  final Application application;

  ReadReportDialogRunnable(ReadReportRunnable2 outer, Map<String, String> map, Application application) {
    this.outer = outer;
    this.map = map;
    this.application = application;

  }

  @Override
  public void run() {
    ReadReportSendListener sendRbtnList = new ReadReportSendListener(this);
    ReportDialogOkListener confirmBtnList = new ReportDialogOkListener(this);
    ReportDialogCancelListener dismissListener = new ReportDialogCancelListener(this);
    if (ComposeUtils.isReadReportDialogShowing()) {
      if (null != this.outer.callback) {
        this.outer.callback.run();
      }

      AppLog.log("[MessageUtils::handleReadReport] Already show dialog!");
    } else {
      ComposeUtils.showReadReportDialog(this.outer.context, sendRbtnList, confirmBtnList, dismissListener);
      // Only a status of 128 sets the shown flag. With any other status the dialog appears but the
      // flag is left as it was.
      if (this.outer.status == 128) {
        ComposeUtils.setReadReportDialogShown(true);
      }

    }

  }

}
