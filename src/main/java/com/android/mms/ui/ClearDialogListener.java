/*
 * Dialog button handler that calls ComposeUtils.onDialogConfirmed with the stored context, then
 * dismisses the dialog when a non-null one is passed.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;

final class ClearDialogListener implements DialogInterface.OnClickListener {
  final Context context;

  ClearDialogListener(Context context) {
    this.context = context;
  }

  @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeUtils.onDialogConfirmed(this.context);
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
