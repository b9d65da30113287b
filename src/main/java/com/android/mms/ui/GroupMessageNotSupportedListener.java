/*
 * The OK button of the not-supported dialog calls the host's onCancel, so acknowledging the notice
 * counts as a cancel.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class GroupMessageNotSupportedListener implements DialogInterface.OnClickListener 
{
    final GroupMessageDialogFragment fragment;
    
    GroupMessageNotSupportedListener(GroupMessageDialogFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // Send the cancel event back to the host activity
        fragment.listener.onCancel(fragment);
    }
}
