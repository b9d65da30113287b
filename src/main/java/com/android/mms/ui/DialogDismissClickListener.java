/*
 * View click handler that dismisses the dialog given at construction, whichever view was clicked.
 */
package com.android.mms.ui;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final MessagingPreferenceActivity activity;
    final Dialog dialog;

    DialogDismissClickListener(MessagingPreferenceActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
