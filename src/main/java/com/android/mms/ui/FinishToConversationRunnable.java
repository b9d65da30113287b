/*
 * Finishes the compose activity. When MmsApp reports the current screen as 1 after a last screen
 * of 2, the code then opens the conversation list.
 */
package com.android.mms.ui;

import android.content.Intent;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

class FinishToConversationRunnable
    implements Runnable
{

    FinishToConversationRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        activity.finish();
        if(MmsApp.getNowScreen() == 1 && MmsApp.getLastScreen() == 2)
        {
            MmsLog.debug("ComposeMessageActivity", "pad to phone,back key and we start ConversationList");
            // Setting the last screen to 1 makes this same check false on a later run unless the
            // value is changed again.
            MmsApp.setLastScreen(1);
            activity.startActivity(new Intent(activity, MessageUtils.getConversationListClass(activity)));
        }
    }

    final ComposeMessageActivity activity;
}
