/*
 * Handles a tap on the font color preference. It clears that preference's stored flag if it is
 * set, counts the click for analytics, and opens the color picker screen.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.preference.Preference;

import com.android.mms.analytics.AnalyticsCounters;
import com.android.mms.util.MessageSettingsStore;

class FontColorClickListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    FontColorClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a positive stored value is reset to 0, and the checkbox is unchecked to match,
        // before the picker opens.
        if (MessageSettingsStore.getSetting("key_preference_personal_fontcolor") > 0) {
            MessageSettingsStore.putSetting(activity,"key_preference_personal_fontcolor", 0);
            activity.fontColorPref.setChecked(false);
        }
        AnalyticsCounters.incrementCounter("Click_Settings_Personalize_Font_Color_Counts",
        "Click_Settings_Personalize_Font_Color_User_Counts");
        Intent i = new Intent(activity, MessageColorActivity.class);
        activity.startActivity(i);
        // Returning true reports the click as handled by this listener.
        return true;
    }
}
