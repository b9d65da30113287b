/*
 * Dialog button handler that only dismisses the dialog it receives and skips a null one.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (null != dialog) {
      dialog.dismiss();
    }
  }
}
