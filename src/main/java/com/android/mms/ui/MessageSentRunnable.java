/*
 * Completes the UI side of a finished send. It reports a move result when needed, clears the
 * editor through resetMessage and scrolls the list to the end.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class MessageSentRunnable
    implements Runnable
{

    MessageSentRunnable(ComposeMessageActivity composemessageactivity, boolean flag)
    {
        activity = composemessageactivity;
        toPrivBox = flag;
    }

    public void run()
    {
        MmsLog.debug("ComposeMessageActivity", (new StringBuilder()).append("onMessageSent mPrivMode = ").append(activity.privateMode).append(", toPrivBox = ").append(toPrivBox).toString());
        // The result is shown only when the message went to the private box while the activity is
        // outside private mode; sends made in private mode show nothing.
        if(!activity.privateMode && toPrivBox)
            MessageUtils.showMoveResult(activity, 1, true);
        MmsLog.debug("ComposeMessageActivity", "onMessageSent");
        activity.resetMessage();
        activity.smoothScrollToEnd(true, 0);
    }

    final ComposeMessageActivity activity;
    final boolean toPrivBox;
}
