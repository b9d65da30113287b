/*
 * Updates the message notification for the thread id passed at construction, not for one read
 * later from the activity.
 */
package com.android.mms.ui;

import com.android.mms.transaction.TransactionHelper;

class DeleteThreadRunnable
    implements Runnable
{

    DeleteThreadRunnable(ComposeMessageActivity composemessageactivity, long l)
    {
        activity = composemessageactivity;
        threadId = l;
    }

    public void run()
    {
        TransactionHelper.updateNotification(activity, threadId);
    }

    final ComposeMessageActivity activity;
    final long threadId;
}
