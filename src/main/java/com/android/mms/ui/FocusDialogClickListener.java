/*
 * Dismisses the dialog after moving focus to the recipients editor, but only while that editor is
 * visible. The clicked button id is ignored.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class FocusDialogClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    FocusDialogClickListener(ComposeMessageActivity owner){
        activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (activity.isRecipientsEditorVisible()) {
            activity.recipientsEditor.requestFocus();
        }
        dialog.dismiss();
    }
}
