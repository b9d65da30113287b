package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

// Passes the option picked from the dialog list on to the activity for the given message
class MessageOptionListener implements DialogInterface.OnClickListener
{

    final EzModeComposeMessageActivity activity;
    final ArrayList choices;
    final MessageItem item;

    MessageOptionListener (EzModeComposeMessageActivity ezmodecomposemessageactivity, ArrayList arraylist, MessageItem messageitem)
    {
        activity = ezmodecomposemessageactivity;
        choices = arraylist;
        item = messageitem;
    }

    @Override
    public void onClick (DialogInterface dialoginterface, int i)
    {
        // The clicked row index picks the option id from choices, so choices must hold the ids in
        // the same order as the dialog rows.
        activity.onMessageItemAction(((Integer) choices.get(i)).intValue(), item);
        return;
    }
}
