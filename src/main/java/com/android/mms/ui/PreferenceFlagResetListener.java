/*
 * Clears the activity's auto-retrieve launch flag when the preference is tapped.
 */
package com.android.mms.ui;

import android.preference.Preference;

class PreferenceFlagResetListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    PreferenceFlagResetListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference arg0) {
        activity.launchAutoRetrieve = false;
        // Returning false lets the preference's usual click handling continue.
        return false;
    }
}
