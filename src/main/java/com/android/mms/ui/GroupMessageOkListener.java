package com.android.mms.ui;

import android.content.DialogInterface;

/**
 * Forwards the OK button of the warning dialog to the host's onOk.
 */
class GroupMessageOkListener implements DialogInterface.OnClickListener 
{
    final GroupMessageDialogFragment fragment;
    
    GroupMessageOkListener(GroupMessageDialogFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // Send the positive button event back to the host activity
        fragment.listener.onOk(fragment);
    }
}
