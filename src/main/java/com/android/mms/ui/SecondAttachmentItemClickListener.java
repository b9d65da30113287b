/*
 * Handles a tap in the second media grid of the attachment popup. mMediaGridAdapter maps the
 * position to a command, pickAttachment runs it with the stored private-mode flag, and the popup
 * is dismissed.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

class SecondAttachmentItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    SecondAttachmentItemClickListener(ComposeMessageActivity composemessageactivity, boolean flag)
    {
        activity = composemessageactivity;
        privMode = flag;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        activity.pickAttachment(activity.mMediaGridAdapter.getCommand(i), privMode);
        activity.mPopupWindow.dismiss();
    }

    final boolean privMode;
    final ComposeMessageActivity activity;
}
