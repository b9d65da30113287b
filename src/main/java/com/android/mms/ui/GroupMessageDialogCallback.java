package com.android.mms.ui;

import android.app.DialogFragment;

/**
 * The callback interface to deal with OK and Cancel actions of the dialog
 */
public interface GroupMessageDialogCallback
{
    /**
     * Called with the dialog itself from the warning OK button and from the phone number save.
     */
    public void onOk(DialogFragment dialog);
    /**
     * Called from both Cancel buttons and from the OK button of the not-supported notice.
     */
    public void onCancel(DialogFragment dialog);
}
