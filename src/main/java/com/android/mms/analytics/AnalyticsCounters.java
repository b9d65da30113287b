/*
 * Keeps click counters for settings and conversation-list menu actions in the
 * "PREF_MESSAGE_GOOGLEANALYTICS" preferences file and reports them as analytics events.
 * incrementCounter raises a running count and moves a paired per-user flag from 0 to 1.
 * reportCounters sends every running count, sends each flag only while it is 1, and then sets that
 * flag to 2 so it goes out once. resetCounters zeroes the running counts but leaves the flags
 * alone. All storage goes through PreferenceUtils, which reads the static context set here, so an
 * instance must be constructed before any counter call.
 */
package com.android.mms.analytics;

import android.content.Context;

public class AnalyticsCounters {
    /**
     * Shared with PreferenceUtils and overwritten by each new instance; while it is null, every
     * PreferenceUtils call throws NullPointerException.
     */
    public static Context mContext = null;
    /**
     * Running click counts, listed in the same order as their user-flag keys in the next array.
     */
    public static final String[] personalizeCountKeys = {"Click_Settings_Personalize_Font_Size_Counts", "Click_Settings_Personalize_Font_Style_Counts",
                                                   "Click_Settings_Personalize_Font_Color_Counts", "Click_Settings_Personalize_Color_Theme_Counts"};
    /**
     * Per-user flags: 0 means never clicked, 1 means clicked but not yet reported, and 2 means
     * already reported.
     */
    public static final String[] personalizeUserCountKeys = {"Click_Settings_Personalize_Font_Size_User_Counts", "Click_Settings_Personalize_Font_Style_User_Counts",
                                                   "Click_Settings_Personalize_Font_Color_User_Counts", "Click_Settings_Personalize_Color_Theme_User_Counts"};
    public static final String[] mmsGroupCountKeys = {"Click_Settings_Mms_Group_Message_Counts"};
    public static final String[] mmsGroupUserCountKeys = {"Click_Settings_Mms_Group_Message_User_Counts"};
    public static final String[] optionMenuMarkCountKeys = {"Click_ConversationList_Option_Menu_Mark_Number_Counts"};
    public static final String[] optionMenuMarkUserCountKeys = {"Click_ConversationList_Option_Menu_Mark_Number_User_Counts"};


    public AnalyticsCounters(Context context) {
        mContext = context;
    }

    /**
     * For example, a count of 5 with its flag at 1 sends 5 and 1, and the flag becomes 2. A later
     * call sends the count again unless resetCounters ran in between, but skips the flag. The
     * analytics calls do nothing while the tracker is disabled, yet flags are still moved to 2.
     */
    public static void reportCounters(AnalyticsTracker analytics) {
        for (int i = 0; i < personalizeCountKeys.length; i++) {
            analytics.sendEvent("Settings", "Personalize",
                                personalizeCountKeys[i], (long) PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", personalizeCountKeys[i], 0));
        }
        for (int i = 0; i < personalizeUserCountKeys.length; i++) {
            // Only the value 1 is sent; 0 (never clicked) and 2 (already reported) are skipped.
            if (PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", personalizeUserCountKeys[i], 0) == 1) {
                analytics.sendEvent("Settings", "Personalize",
                                    personalizeUserCountKeys[i], (long) PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", personalizeUserCountKeys[i], 0));
                // Setting 2 makes the flag one-shot, because incrementCounter only raises a flag
                // from 0, so it stays at 2.
                PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", personalizeUserCountKeys[i], 2);
            }
        }
        for (int i = 0; i < mmsGroupCountKeys.length; i++) {
            analytics.sendEvent("Settings", "Mms",
                                mmsGroupCountKeys[i], (long) PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", mmsGroupCountKeys[i], 0));
        }
        for (int i = 0; i < mmsGroupUserCountKeys.length; i++) {
            if (PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", mmsGroupUserCountKeys[i], 0) == 1) {
                analytics.sendEvent("Settings", "Mms",
                                    mmsGroupUserCountKeys[i], (long) PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", mmsGroupUserCountKeys[i], 0));
                PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", mmsGroupUserCountKeys[i], 2);
            }
        }
        for (int i = 0; i < optionMenuMarkCountKeys.length; i++) {
            analytics.sendEvent("ConversationList", "OptionMenu",
                                optionMenuMarkCountKeys[i], (long) PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", optionMenuMarkCountKeys[i], 0));
        }
        for (int i = 0; i < optionMenuMarkUserCountKeys.length; i++) {
            if (PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", optionMenuMarkUserCountKeys[i], 0) == 1) {
                analytics.sendEvent("ConversationList", "OptionMenu",
                                    optionMenuMarkUserCountKeys[i], (long) PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", optionMenuMarkUserCountKeys[i], 0));
                PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", optionMenuMarkUserCountKeys[i], 2);
            }
        }
    }

    /**
     * Zeroes only the running counts. The user flags are kept, so a flag at 2 is never reported
     * again.
     */
    public static void resetCounters(AnalyticsTracker analytics) {
        for (int i = 0; i < personalizeCountKeys.length; i++) {
            PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", personalizeCountKeys[i], 0);
        }
        for (int i = 0; i < mmsGroupCountKeys.length; i++) {
            PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", mmsGroupCountKeys[i], 0);
        }
        for (int i = 0; i < optionMenuMarkCountKeys.length; i++) {
            PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", optionMenuMarkCountKeys[i], 0);
        }
    }

    /**
     * For example, a count of 3 with its flag at 0 becomes a count of 4 with the flag at 1. A
     * second call makes the count 5 and leaves the flag at 1.
     */
    public static void incrementCounter(String countKey, String userCountKey) {
        PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", countKey, PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", countKey, 0) + 1);
        if (PreferenceUtils.getInt2("PREF_MESSAGE_GOOGLEANALYTICS", userCountKey, 0) == 0) {
            PreferenceUtils.setInt("PREF_MESSAGE_GOOGLEANALYTICS", userCountKey, 1);
        }
    }
}
