/*
 * Releases the activity's contextIntents list when the menu dialog is dismissed. The list is
 * emptied and the field nulled, and the null check makes a repeated dismiss do nothing.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class MenuDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    MenuDismissListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void onDismiss(DialogInterface dialoginterface)
    {
        if(activity.contextIntents != null)
        {
            activity.contextIntents.clear();
            activity.contextIntents = null;
        }
    }

    final ComposeMessageActivity activity;
}
