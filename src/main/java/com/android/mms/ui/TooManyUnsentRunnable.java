/*
 * Shows a long toast (duration 1 is Toast.LENGTH_LONG) with the too-many-unsent-MMS message when
 * run.
 */
package com.android.mms.ui;

import android.widget.Toast;

class TooManyUnsentRunnable
    implements Runnable
{

    TooManyUnsentRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        Toast.makeText(activity, com.teltario.message.R.string.too_many_unsent_mms, 1).show();
    }

    final ComposeMessageActivity activity;
}
