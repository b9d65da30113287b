/*
 * Handles a tap on the theme color preference. It clears that preference's stored flag if set,
 * resets the activity's theme launch flag, records the click, and opens the theme color screen for
 * a result.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.preference.Preference;

import com.android.mms.analytics.AnalyticsCounters;
import com.android.mms.util.MessageSettingsStore;

class ThemeColorClickListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    ThemeColorClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a positive stored value is reset to 0, and the checkbox is unchecked to match.
        if (MessageSettingsStore.getSetting("key_preference_personal_set_theme_color") > 0) {
            MessageSettingsStore.putSetting(activity,"key_preference_personal_set_theme_color", 0);
            activity.themeColorPref.setChecked(false);
        }
        activity.launchThemeColor = false;
        AnalyticsCounters.incrementCounter(
                "Click_Settings_Personalize_Color_Theme_Counts",
                "Click_Settings_Personalize_Color_Theme_User_Counts");
        Intent i = new Intent(activity, MessageSetThemeColorActivity.class);
        // Request code 830 identifies this screen's result when it comes back to the activity.
        activity.startActivityForResult(i, 830);
        return true;
    }
}
