/*
 * Shows the activity's progress dialog when run; if the field is null at that moment, nothing
 * happens.
 */
package com.android.mms.ui;

class ProgressDialogShowRunnable
    implements Runnable
{

    ProgressDialogShowRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        if(activity.mProgressDialog != null)
            activity.mProgressDialog.show();
    }

    final ComposeMessageActivity activity;
}
