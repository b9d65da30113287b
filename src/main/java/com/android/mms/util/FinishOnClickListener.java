package com.android.mms.util;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * A dialog button that closes the host screen, when the host is an Activity.
 */
class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ContextWrapper context;

    FinishOnClickListener(ContextWrapper context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
