/*
 * Dialog button handler that calls the activity's resetToDefaults for any button that reaches it.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class SignatureResetListener implements DialogInterface.OnClickListener {
    final MessagingPreferenceActivity activity;

    SignatureResetListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetToDefaults();
    }
}
