/*
 * Attach-type dialog handler: it hides the recent-contacts view, maps the picked index to a
 * command through attachTypeAdapter, calls attachMedia with the stored save flag, then dismisses
 * the dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class DialogChoiceClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    final boolean save;

    DialogChoiceClickListener(ComposeMessageFragment fragment, boolean z) {
        this.fragment = fragment;
        this.save = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.hideRecentContactView();
        this.fragment.attachMedia(this.fragment.attachTypeAdapter.getCommand(which), this.save);
        dialog.dismiss();
    }
}
