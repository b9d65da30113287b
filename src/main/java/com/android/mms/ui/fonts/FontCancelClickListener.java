/*
 * Handles the loading dialog's negative button. onClick does nothing itself, so closing is left to
 * the dialog's built-in button handling.
 */
package com.android.mms.ui.fonts;

import android.content.DialogInterface;

class FontCancelClickListener implements DialogInterface.OnClickListener
{
    final FontLoadingDialog dialog;

    FontCancelClickListener(FontLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
