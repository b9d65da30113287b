/*
 * Runs once the pin dialog is shown: it replaces the OK button's click handler, so pressing OK
 * submits without the built-in auto-dismiss, then applies the dialog's current mode.
 */
package com.teltario.privatepin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.android.mms.util.MmsLog;

class PinShowListener
  implements DialogInterface.OnShowListener
{
  final PinInputDialog dialog;

  PinShowListener(PinInputDialog paramPinInputDialog)
  {
    this.dialog = paramPinInputDialog;
  }

  @Override
  public void onShow(DialogInterface _InputDialog)
  {
    MmsLog.d(PinInputDialog.TAG, "onShow");
    if (dialog.getDialog() != null)
    {
      // The button exists only after show, which is why this is done here.
      Button btnOk = ((AlertDialog)dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
      btnOk.setOnClickListener(new PinButtonListener(this));
    }
    dialog.updateForMode(dialog.mMode);
  }
}
