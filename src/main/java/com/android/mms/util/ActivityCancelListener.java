/*
 * Finishes the wrapped context when a dialog is cancelled, but only if that context is an
 * Activity; with any other ContextWrapper, cancelling does nothing.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    final ContextWrapper context;

    ActivityCancelListener(ContextWrapper context) {
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }
}
