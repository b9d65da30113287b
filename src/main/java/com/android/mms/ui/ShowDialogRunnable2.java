/*
 * Runnable that builds the fragment's too-many-recipients dialog for the stored id and shows it
 * each time it runs.
 */
package com.android.mms.ui;

class ShowDialogRunnable2
  implements Runnable
{
  final ComposeMessageFragment fragment;
  private int dialogId;

  public ShowDialogRunnable2(ComposeMessageFragment fragment, int dialogId)
  {
    this.fragment = fragment;
    this.dialogId = dialogId;
  }

  @Override
  public void run()
  {
    fragment.getTooManyRecipientsDialog(dialogId).show();
  }
}
