/*
 * Reuses PreferenceFragment1's single-entry settings page for a second set of settings. It loads
 * preferences2, keeps the "_2" entries, and points the ringtone fields at "pref_key_ringtone_2"
 * and the "notification_sound_2" system setting. As a result, the inherited onStart, onStop,
 * onPreferenceChange and ringtone-sync code work on that pair. The page therefore reads and writes
 * its own ringtone values, separate from the first set.
 */
package com.android.mms.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.android.mms.R;
import com.android.mms.transaction.TransactionService;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;

import java.util.ArrayList;

public class PreferenceFragment2 extends PreferenceFragment1 implements
        Preference.OnPreferenceChangeListener{
    /**
     * Separate tag so this class's log lines are told apart from the parent's.
     */
    private static String TAG = "PreferenceFragment2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setupPreferenceFragmentLayout() {
        // Called from the inherited onCreate after mRoamingRetrieveVisible is read, so the roaming
        // check below sees the intent's value.
        addPreferencesFromResource(R.xml.preferences2);
        String key = getActivity().getIntent().getStringExtra("key");
        ArrayList<Preference> temp = new ArrayList<Preference>();
        if(key.equals("pref_key_mms_auto_retrieval_dual")) {
            temp.add(getPreferenceScreen().getPreferenceManager().findPreference(
            "pref_key_mms_auto_retrieval_2"));
            if(mRoamingRetrieveVisible)
                temp.add(getPreferenceScreen().getPreferenceManager().findPreference(
                "pref_key_mms_retrieval_during_roaming_2"));
        } else if(key.equals("pref_key_ringtone")) {
            temp.add(getPreferenceScreen().getPreferenceManager().findPreference(
            "pref_key_ringtone_2"));
        }
        getPreferenceScreen().removeAll();
        if(temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                getPreferenceScreen().addPreference(temp.get(i));
            }
        } else {
            MmsLog.e(TAG, "Preference is null");
        }
        temp.clear();
        // The inherited ringtone methods read these fields, so assigning them here redirects all
        // ringtone reads and writes to the second setting.
        NOTIFICATION_RINGTONE = "pref_key_ringtone_2";
        NOTIFICATION_SOUND = "notification_sound_2";
        mNotificationRingtone = findPreference(NOTIFICATION_RINGTONE);
        // Runs on every layout build, whichever key was requested, after the ringtone preference
        // lookup.
        MessageUtils.checkExistNotification(getActivity());
    }

    /**
     * Replaces the parent's handler and matches only the "_2" auto-retrieval key, starting the
     * same enable-auto-retrieve service action when it is checked.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference.getKey().equals("pref_key_mms_auto_retrieval_2")) {
            if (((CheckBoxPreference) preference).isChecked()) {
                getActivity().startService(new Intent("android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE", null,
                        getActivity(), TransactionService.class));
            }
        }
        return true;
    }
}
