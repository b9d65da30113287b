/*
 * Handles a NotificationDialogFragment button click: it first reports a positive click, with the
 * value 5, to the fragment's listener, then starts the given intent from the fragment's activity.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.content.Intent;

class DialogClickListener implements DialogInterface.OnClickListener {

    final NotificationDialogFragment fragment;

    final Intent intent;

    DialogClickListener(NotificationDialogFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.listener != null) {
            this.fragment.listener.onDialogPositiveClick(this.fragment, 5);
        }
        // A null intent skips the launch; the listener callback above runs regardless.
        if (this.intent != null) {
            this.fragment.getActivity().startActivity(this.intent);
        }
    }
}
