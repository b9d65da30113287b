/*
 * Handles a tap in the attachment grid popup. mAttachmentGridAdapter turns the tapped position
 * into a command, pickAttachment runs it with the private-mode flag fixed at construction, and the
 * popup is then dismissed.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

class AttachmentItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    AttachmentItemClickListener(ComposeMessageActivity composemessageactivity, boolean flag)
    {
        activity = composemessageactivity;
        privMode = flag;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        activity.pickAttachment(activity.mAttachmentGridAdapter.getCommand(i), privMode);
        activity.mPopupWindow.dismiss();
    }

    final boolean privMode;
    final ComposeMessageActivity activity;
}
