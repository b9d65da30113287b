/*
 * Dialog button listener that hands the clicked dialog and its stored ResultCallback to the
 * fragment's dismissAndNotify, always passing true, whichever button was pressed.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ConfirmClickListener2
  implements DialogInterface.OnClickListener
{
  private ResultCallback dialogState;
  final ComposeMessageFragment fragment;

  public ConfirmClickListener2(ComposeMessageFragment fragment, ResultCallback dialogState)
  {
    this.fragment = fragment;
    this.dialogState = dialogState;
  }
  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    fragment.dismissAndNotify(dialog, dialogState, true);
  }
}
