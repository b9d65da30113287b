/*
 * Handles the cancel button of the edit-template dialog; the click does nothing, so the stored
 * template text stays unchanged.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class EditTemplateCancelListener implements DialogInterface.OnClickListener {
    final TextTemplateDialogFragment fragment;
    
    EditTemplateCancelListener(TextTemplateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
