/*
 * Wraps a call to the activity's refreshComposeState so it can be posted as a task.
 */
package com.android.mms.ui;

class ComposeStateRunnable
    implements Runnable
{

    ComposeStateRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        activity.refreshComposeState();
    }

    final ComposeMessageActivity activity;
}
