/*
 * Shows the result code of a message move, passing the inverse of the activity's private mode flag
 * as read when this runs.
 */
package com.android.mms.ui;

class ResultReportRunnable
    implements Runnable
{

    ResultReportRunnable(SelectedMessagesRunnable selectedmessagesrunnable, int i)
    {
        outer = selectedmessagesrunnable;
        resultCode = i;
    }

    public void run()
    {
        MessageUtils.showMoveResult(outer.activity, resultCode, !outer.activity.privateMode);
    }

    final int resultCode;
    final SelectedMessagesRunnable outer;
}
