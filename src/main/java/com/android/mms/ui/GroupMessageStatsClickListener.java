/*
 * Counts taps on the group message preference for analytics and reports the click as handled. The
 * group setting itself is left unchanged here.
 */
package com.android.mms.ui;

import android.preference.Preference;

import com.android.mms.analytics.AnalyticsCounters;

class GroupMessageStatsClickListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    GroupMessageStatsClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
       AnalyticsCounters.incrementCounter("Click_Settings_Mms_Group_Message_Counts",
       "Click_Settings_Mms_Group_Message_User_Counts");
       return true;
    }
}
