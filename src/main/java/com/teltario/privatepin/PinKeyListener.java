/*
 * Key handler for the pin dialog: Back cancels the dialog and its activity, and every other key
 * gets default handling.
 */
package com.teltario.privatepin;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PinKeyListener
  implements DialogInterface.OnKeyListener
{
  final PinInputDialog dialog;

  PinKeyListener(PinInputDialog paramPinInputDialog)
  {
    dialog = paramPinInputDialog;
  }

  @Override
  public boolean onKey(DialogInterface pDialogInterface, int keyCode, KeyEvent event)
  {
    boolean result = false;
    // Back key: consume it and cancel once it is released.
    if (keyCode == 4)
    {
      if (event.getAction() == 1)
        dialog.cancel();
      // Back is consumed on both press and release, so default handling never sees it.
      result = true;
    }
    return result;
  }
}
