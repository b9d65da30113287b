/*
 * Second-SIM version of the auto-retrieval and ringtone page. It keeps the parent's lifecycle,
 * change listener and summary handling, but loads its own XML, uses keys ending in "_2" and stores
 * the ringtone for phone id 1.
 */
package com.android.mms.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.android.mms.transaction.TransactionService;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.List;

public class AutoRetrievalFragment2 extends AutoRetrievalFragment implements Preference.OnPreferenceChangeListener{
	private static String TAG = "PreferenceFragment2";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate calls loadPreferences, which dispatches to the override below, so
		// the "_2" keys and phone id 1 are set up there.
		super.onCreate(savedInstanceState);
	}

    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Same behavior as the parent's handler, matched against the second SIM's checkbox key.
		if (preference.getKey().equals("pref_key_mms_auto_retrieval_2")) {
			CheckBoxPreference autoRetrieve = (CheckBoxPreference) preference;
			boolean autoRetrieveEnabled = autoRetrieve.isChecked();
			if (autoRetrieveEnabled) {
				Intent ensureAutoRetrieve = new Intent(
						"android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE",
						null, getActivity(), TransactionService.class);
				getActivity().startService(ensureAutoRetrieve);
			}
		}
        return true;
	}
	
	@Override
	public void loadPreferences() {
		// Mirrors the parent's selection: the intent's "key" extra keeps the second SIM's
		// auto-retrieval checkbox (plus roaming when visible) or its ringtone preference, and the
		// screen is refilled with just those.
		addPreferencesFromResource(R.xml.preferencefragment2);
		
    	//Add for dual sim card, part when one sim card can be used
        String prefkey = getActivity().getIntent().getStringExtra("key");
        List<Preference> prefList = new ArrayList<Preference>();
        if (prefkey.equals("pref_key_mms_auto_retrieval_dual")){
            Preference autoRetrieval = getPreferenceScreen()
                .getPreferenceManager().findPreference("pref_key_mms_auto_retrieval_2");
            prefList.add(autoRetrieval);
            if (mRoamingRetrieveVisible){
                Preference roamingAutoRetrieval = getPreferenceScreen()
                    .getPreferenceManager().findPreference("pref_key_mms_retrieval_during_roaming_2");
                prefList.add(roamingAutoRetrieval);
    		}
        } else if (prefkey.equals("pref_key_ringtone")) {//Add for show ringPreference alone
            Preference ringtone = getPreferenceScreen()
                .getPreferenceManager()
                .findPreference("pref_key_ringtone_2");
            prefList.add(ringtone);
        }
        getPreferenceScreen().removeAll();
        if (prefList.size() > 0) {
            for (int i = 0; i < prefList.size(); i++) {
                getPreferenceScreen().addPreference(prefList.get(i));
            }
        } else {
            MmsLog.error(TAG, "Preference is null");
        }
        prefList.clear();
        
        mPrefKey = "pref_key_ringtone_2";
        // Null unless the ringtone preference was kept; onStart and onStop check for that.
        mRingtonePref = findPreference(mPrefKey);
        MessageUtils.checkExistNotification(getActivity());
        mPhoneId = 1;
	}
}
