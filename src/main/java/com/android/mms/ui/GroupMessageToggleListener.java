/*
 * Reacts to a change of the group message switch. It clears that preference's stored flag, logs
 * the new value, and shows a warning dialog when the switch is turned on.
 */
package com.android.mms.ui;

import android.preference.Preference;

import com.android.mms.util.MessageSettingsStore;
import com.android.mms.util.MmsLog;

class GroupMessageToggleListener implements Preference.OnPreferenceChangeListener {
    final MessagingPreferenceActivity activity;

    GroupMessageToggleListener(MessagingPreferenceActivity passedIn) {
        activity = passedIn;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The stored flag is reset before the new value is read, and the checkbox is unchecked
        // only when the flag was positive.
        if (MessageSettingsStore.getSetting("key_preference_group_message") > 0) {
            MessageSettingsStore.putSetting(activity, "key_preference_group_message", 0);
            activity.groupMessagePref.setChecked(false);
        }

        // A two-state preference supplies a Boolean here; any other type would throw
        // ClassCastException.
        boolean checked = ((Boolean) newValue).booleanValue();

        MmsLog.debug("MessagingPreferenceActivity", "preference=" + preference
                + ", newValue=" + checked);

        // If group messaging is turned on, show the warning dialog.
        if (checked) {
            activity.showGroupWarningDialog();
        }

        // Accepts the change every time, including when the warning dialog is shown.
        return true;
    }
}
