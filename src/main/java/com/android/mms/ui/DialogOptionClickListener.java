/*
 * Media-type dialog handler: it converts the picked index to a command through mediaTypeAdapter,
 * calls attachMedia with the stored save flag, then dismisses the dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class DialogOptionClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    final boolean save;

    DialogOptionClickListener(ComposeMessageFragment fragment, boolean z) {
        this.fragment = fragment;
        this.save = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.attachMedia(this.fragment.mediaTypeAdapter.getCommand(which), this.save);
        dialog.dismiss();
    }
}
