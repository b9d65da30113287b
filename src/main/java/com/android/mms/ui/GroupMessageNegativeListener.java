package com.android.mms.ui;

import android.content.DialogInterface;

/**
 * Forwards the Cancel button of the warning dialog to the host's onCancel.
 */
class GroupMessageNegativeListener implements DialogInterface.OnClickListener 
{
    final GroupMessageDialogFragment fragment;
    
    GroupMessageNegativeListener(GroupMessageDialogFragment fragment)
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
