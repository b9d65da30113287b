/*
 * Calls goToConversationList2(false) on the activity when run, so the navigation can be posted as
 * a task.
 */
package com.android.mms.ui;

class ToggleStateRunnable
    implements Runnable
{

    ToggleStateRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        activity.goToConversationList2(false);
    }

    final ComposeMessageActivity activity;
}
