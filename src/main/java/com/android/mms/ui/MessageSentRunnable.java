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
        MmsLog.debug("ComposeMessageActivity", (new StringBuilder()).append("onMessageSent mPrivMode = ").append(activity.mPrivMode).append(", toPrivBox = ").append(toPrivBox).toString());
        // The move notice shows only when the message went to the private box while the screen is
        // not in private mode.
        if(!activity.mPrivMode && toPrivBox)
            MessageUtils.showMoveResult(activity, 1, true);
        MmsLog.debug("ComposeMessageActivity", "onMessageSent");
        // The composer is cleared before onMessageSentCompleted() runs.
        activity.resetMessage();
        activity.onMessageSentCompleted();
    }

    final ComposeMessageActivity activity;
    final boolean toPrivBox;
}
