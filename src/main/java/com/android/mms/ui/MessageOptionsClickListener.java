/*
 * Maps a choice in the message options dialog to an action. items holds one Integer action id per
 * dialog position, and that id is passed with the message to onMessageItemAction.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

class MessageOptionsClickListener
    implements android.content.DialogInterface.OnClickListener
{

    MessageOptionsClickListener(ComposeMessageActivity composemessageactivity, ArrayList arraylist, MessageItem messageitem)
    {
        activity = composemessageactivity;
        items = arraylist;
        messageItem = messageitem;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The chosen position is stored on the activity before the action runs.
        activity.mPendingIntentIndex = i;
        activity.onMessageItemAction(((Integer)items.get(i)).intValue(), messageItem);
    }

    final MessageItem messageItem;
    final ArrayList items;
    final ComposeMessageActivity activity;
}
