/*
 * Copies the state of the recent-contacts switch into the app config whenever the preference
 * changes, and always accepts the change.
 */
package com.android.mms.ui;

import android.preference.Preference;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

class SettingsToggleListener implements Preference.OnPreferenceChangeListener {
    final MessagingPreferenceActivity activity;

    SettingsToggleListener(MessagingPreferenceActivity passedIn) {
        activity = passedIn;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A two-state preference supplies a Boolean here; any other type would throw
        // ClassCastException.
        boolean checked = ((Boolean) newValue).booleanValue();

        MmsLog.debug("MessagingPreferenceActivity", "preference=" + preference
                + ", newValue=" + checked);

        MmsConfig.setRecentContactsEnabled(checked);

        return true;
    }
}
