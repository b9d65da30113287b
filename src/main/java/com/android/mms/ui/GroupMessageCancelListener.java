package com.android.mms.ui;

import android.content.DialogInterface;

/**
 * Forwards the Cancel button of the phone number dialog to the host's onCancel.
 */
class GroupMessageCancelListener implements DialogInterface.OnClickListener 
{
    final GroupMessageDialogFragment fragment;
    
    GroupMessageCancelListener(GroupMessageDialogFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // Send the negative button event back to the host activity
        fragment.listener.onCancel(fragment);            
    }
}
