/*
 * Saves the RecentContactsManager singleton when run, without reading any activity state.
 */
package com.android.mms.ui;

class DraftSaveRunnable
    implements Runnable
{

    DraftSaveRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        RecentContactsManager.getInstance().save();
    }

    final ComposeMessageActivity activity;
}
