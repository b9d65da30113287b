/*
 * Restarts the compose activity through recreate() when run, so the restart can be posted as a
 * task.
 */
package com.android.mms.ui;

class RecreateRunnable
    implements Runnable
{

    RecreateRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        activity.recreate();
    }

    final ComposeMessageActivity activity;
}
