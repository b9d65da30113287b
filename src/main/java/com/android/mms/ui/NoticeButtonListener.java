package com.android.mms.ui;

import android.content.DialogInterface;

/**
 * A button of NotificationDialogFragment: tells the host the dialog's type as a positive or a
 * negative click, after the button pressed.
 */
class NoticeButtonListener implements DialogInterface.OnClickListener {
    final NotificationDialogFragment fragment;
    final int type;

    NoticeButtonListener(NotificationDialogFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.listener.onDialogPositiveClick(fragment, type);
        } else {
            fragment.listener.onDialogNegativeClick(fragment, type);
        }
    }
}
