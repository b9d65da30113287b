/*
 * When the menu dialog is cancelled, focus returns to the activity's message text editor so typing
 * can continue, and a verbose log line records it.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import com.android.mms.util.MmsLog;

class MenuCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    MenuCancelListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        MmsLog.verbose("ComposeMessageActivity", "MenuDialog onCancel mSmsComposerEditor.requestFocus()");
        activity.mTextEditor.requestFocus();
    }

    final ComposeMessageActivity activity;
}
