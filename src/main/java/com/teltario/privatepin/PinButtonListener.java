/*
 * Click handler for the shown dialog's OK button that passes the typed pin on through submitPin.
 */
package com.teltario.privatepin;

import android.view.View;

class PinButtonListener
  implements View.OnClickListener
{
  final PinShowListener showListener;

  PinButtonListener(PinShowListener paramPinShowListener)
  {
    showListener = paramPinShowListener;
  }

  @Override
  public void onClick(View paramView)
  {
    showListener.dialog.submitPin();
  }
}
