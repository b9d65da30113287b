/*
 * Finishes the mini preference activity when its dialog is dismissed, so closing the dialog also
 * closes the screen.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final MiniPreferenceActivity activity;

    FinishOnDismissListener(MiniPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Skips the call when the activity is already finishing, which avoids a second finish.
        if(!activity.isFinishing()) {
            activity.finish();
        }
    }
}
