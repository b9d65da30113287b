/*
 * Applies a font size chosen in settings to the app config, then rebuilds the font size preference
 * from the new value.
 */
package com.android.mms.ui;

import android.preference.Preference;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

class FontSizeChangeListener implements Preference.OnPreferenceChangeListener {
    final MessagingPreferenceActivity activity;

    FontSizeChangeListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        MmsLog.debug("MessagingPreferenceActivity", "preference=" + preference
                + ", newValue=" + newValue);
        // The new value arrives as a String and is parsed to a float. A non-numeric string makes
        // Float.valueOf throw NumberFormatException.
        MmsConfig.setFontSize(Float.valueOf((String)newValue));
        activity.initFontSizePreference();
        // Returning true lets the preference keep the new value.
        return true;
    }
}
