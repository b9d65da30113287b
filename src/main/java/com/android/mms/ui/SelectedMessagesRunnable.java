/*
 * Moves the selected messages of the current thread to a box, re-queries the message list, then
 * reports the result.
 */
package com.android.mms.ui;

import java.util.HashSet;

class SelectedMessagesRunnable
    implements Runnable
{

    SelectedMessagesRunnable(ComposeMessageActivity composemessageactivity, HashSet hashset)
    {
        activity = composemessageactivity;
        selection = hashset;
    }

    public void run()
    {
        // Box 2 is used while in private mode, box 1 otherwise
        int i = MessageUtils.moveMessagesToBox(activity, activity.privateMode ? 2 : 1, selection, activity.conversation.getThreadId());
        activity.startMsgListQuery(9528);
        // runOnUiThread makes the result report run on the UI thread, whichever thread ran the
        // move.
        activity.runOnUiThread(new ResultReportRunnable(this, i));
    }

    final ComposeMessageActivity activity;
    final HashSet selection;
}
