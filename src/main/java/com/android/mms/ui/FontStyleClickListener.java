/*
 * Handles a tap on the font style preference. It clears that preference's stored flag if it is
 * set, records the click in analytics, and opens the font chooser through the activity.
 */
package com.android.mms.ui;

import android.preference.Preference;

import com.android.mms.analytics.AnalyticsCounters;
import com.android.mms.util.MessageSettingsStore;

class FontStyleClickListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    FontStyleClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a positive stored value is reset to 0, and the checkbox is unchecked so that it
        // matches the stored state.
        if (MessageSettingsStore.getSetting("key_preference_personal_fontstyle") > 0) {
            MessageSettingsStore.putSetting(activity,"key_preference_personal_fontstyle", 0);
            activity.fontStylePref.setChecked(false);
        }
        AnalyticsCounters.incrementCounter(
                "Click_Settings_Personalize_Font_Style_Counts",
                "Click_Settings_Personalize_Font_Style_User_Counts");
        activity.startFontDialogActivity(true);
        return true;
    }
}
