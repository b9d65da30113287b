/*
 * Click handler for the cancel side of the delete confirmation built in
 * QuickReplyDialogFragment.confirmDelete; every button code falls through to one empty branch, so
 * a click leaves the fragment untouched.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class CancelListener2 implements DialogInterface.OnClickListener {
    final QuickReplyDialogFragment fragment;
    CancelListener2(QuickReplyDialogFragment frag) {
        fragment = frag;
        
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                // do nothing
                break;
        }
    }
}
