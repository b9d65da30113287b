/*
 * When the dialog closes, rebuilds the activity's settings screen. It drops the current screen,
 * reloads the preferences, refreshes the SMS preference state, and removes the SMSC entry, in that
 * order.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class PreferenceScreenResetListener implements DialogInterface.OnDismissListener {
    final MessagingPreferenceActivity activity;

    PreferenceScreenResetListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setPreferenceScreen(null);
        activity.loadPreferences();
        activity.updateSmsPreferenceState();
        activity.removeSmscPreference();
    }
}
