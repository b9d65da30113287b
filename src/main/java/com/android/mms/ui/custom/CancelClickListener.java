/*
 * Negative-button handler for the theme color dialog; it does nothing, so the dialog closes
 * without saving.
 */
package com.android.mms.ui.custom;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ThemeColorDialogFragment outer;
	CancelClickListener(ThemeColorDialogFragment outer) {
		this.outer = outer;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
