/*
 * Dialog button handler that finishes the stored activity whichever button was pressed, since the
 * which argument is not read.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
  final Activity activity;

  FinishActivityListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.activity.finish();
  }
}
