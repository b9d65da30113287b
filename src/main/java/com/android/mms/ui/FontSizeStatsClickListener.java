/*
 * Counts taps on the font size preference for analytics and does nothing else.
 */
package com.android.mms.ui;

import android.preference.Preference;

import com.android.mms.analytics.AnalyticsCounters;

class FontSizeStatsClickListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    FontSizeStatsClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AnalyticsCounters.incrementCounter(
        "Click_Settings_Personalize_Font_Size_Counts","Click_Settings_Personalize_Font_Size_User_Counts");
        // Returning true tells the framework that this listener handled the click.
        return true;
    }
}
