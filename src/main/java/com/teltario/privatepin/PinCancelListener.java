/*
 * Dialog button handler that cancels the pin dialog, which also finishes the hosting activity
 * without any transition animation.
 */
package com.teltario.privatepin;

import android.content.DialogInterface;

class PinCancelListener
  implements DialogInterface.OnClickListener
{
  final PinInputDialog dialog;

  PinCancelListener(PinInputDialog paramPinInputDialog)
  {
    dialog = paramPinInputDialog;
  }

  @Override
  public void onClick(DialogInterface pDialogInterface, int which)
  {
    dialog.cancel();
  }
}
