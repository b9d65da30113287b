/*
 * Confirm listener for the delete dialog. It keeps the thread ids, handler and context so that
 * DeleteRunnable2 can start the deletion, and it records the resend flag as confirmed. A click
 * hands that runnable to the read report handling and closes the dialog.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.mms.data.ThreadDeleteHandler;

import java.util.Collection;

class DeleteConfirmDialogListener extends ConfirmDeleteListener
{
    final FilterSearchFragment owner;
    final Collection<Long> threadIds;
    final ThreadDeleteHandler handler;
    boolean confirmed = false;
    final Context mContext;
    
    public DeleteConfirmDialogListener(FilterSearchFragment owner, Collection threadIds, ThreadDeleteHandler handler, Context context, boolean isPrivate)
    {
        super(threadIds, handler, context, isPrivate);
        this.owner = owner;
        this.threadIds = threadIds;
        this.mContext = context;
        this.handler = handler;
    }

    @Override
    public void setResendFlag(boolean allowResend)
    {
        super.setResendFlag(allowResend);
        // confirmed holds the last value passed to setResendFlag, and DeleteRunnable2 passes it on
        // to deleteThreadsAsync.
        confirmed = allowResend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Runnable r = new DeleteRunnable2(this);
        // The delete runs inside the runnable given to handleReadReport, along with the thread ids
        // and code 129.
        MessageUtils.handleReadReport(mContext, threadIds, 129, r);
        dialog.dismiss();
    }
}
