/*
 * Handles the font color dialog's negative button. The handler does nothing, so the dialog simply
 * closes and reports no color.
 */
package com.android.mms.ui.fonts;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final FontColorDialog dialog;

    CancelClickListener(FontColorDialog fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do (drop selection)
    }

}
