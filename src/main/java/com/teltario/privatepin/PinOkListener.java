/*
 * Handler for the dialog's positive button that passes the typed pin to the host through
 * submitPin.
 */
package com.teltario.privatepin;

import android.content.DialogInterface;

class PinOkListener
  implements DialogInterface.OnClickListener
{
  final PinInputDialog dialog;

  PinOkListener(PinInputDialog paramPinInputDialog)
  {
    dialog = paramPinInputDialog;
  }

  @Override
  public void onClick(DialogInterface pDialogInterface, int which)
  {
    dialog.submitPin();
  }
}
