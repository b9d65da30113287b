/*
 * Confirmation listener for deleting conversations. On click it wraps itself in a
 * ConfirmDeleteRunnable, hands that runnable and the thread ids to MessageUtils.handleReadReport,
 * and then dismisses the dialog. The runnable reads threadIds, helper, mContext, includeLocked and
 * resendFlag directly from this object.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.mms.data.ThreadDeleteHandler;

import java.util.Collection;

public class ConfirmDeleteListener
  implements DialogInterface.OnClickListener
{
  /**
   * A null collection sends the runnable down its delete-all path instead of deleting a chosen
   * set.
   */
  final Collection<Long> threadIds;
  final Context mContext;
  final ThreadDeleteHandler helper;
  protected boolean includeLocked;
  boolean resendFlag;

  public ConfirmDeleteListener(Collection<Long> threadIds, ThreadDeleteHandler helper, Context context, boolean includeLocked)
  {
    this.threadIds = threadIds;
    this.helper = helper;
    mContext = context;
    this.includeLocked = includeLocked;
  }

  /**
   * The runnable reads this flag only when it runs, so it must be set before then.
   */
  public void setResendFlag(boolean flag)
  {
    resendFlag = flag;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    MessageUtils.handleReadReport(mContext, threadIds, 129, new ConfirmDeleteRunnable(this));
    dialog.dismiss();
  }
}
