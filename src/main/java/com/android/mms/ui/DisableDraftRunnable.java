/*
 * Calls saveAsMms(false) on whatever working message the activity holds at the moment this runs.
 */
package com.android.mms.ui;

class DisableDraftRunnable
    implements Runnable
{

    DisableDraftRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        activity.mWorkingMessage.saveAsMms(false);
    }

    final ComposeMessageActivity activity;
}
