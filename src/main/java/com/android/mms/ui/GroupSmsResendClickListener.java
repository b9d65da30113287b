/*
 * Positive-button listener of the group resend dialog. It starts a new thread running
 * GroupSmsResendRunnable, which reads the shared uris list held here and then clears it.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

class GroupSmsResendClickListener
  implements DialogInterface.OnClickListener
{
  final GroupSmsResendTask2 task;
  final ArrayList uris;

  GroupSmsResendClickListener(GroupSmsResendTask2 task, ArrayList uris)
  {
    this.task = task;
    this.uris = uris;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    new Thread(new GroupSmsResendRunnable(this)).start();
  }
}
