package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * A row of the message options dialog: the action id at that row is run on the message. The row
 * is kept as the index of the intent entries (action 27).
 */
class MessageOptionsClickListener2 implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    final ArrayList<Integer> actions;
    final MessageItem messageItem;

    MessageOptionsClickListener2(ComposeMessageFragment fragment, ArrayList<Integer> actions,
            MessageItem messageItem) {
        this.fragment = fragment;
        this.actions = actions;
        this.messageItem = messageItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mSlideshowIndex = which;
        fragment.onMessageMenuAction(actions.get(which), messageItem);
    }
}
