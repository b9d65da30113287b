/*
 * Shows one SIM's messaging settings page. At load time the page is cut down to either the MMS
 * auto-retrieval checkboxes or the notification ringtone, depending on the launching intent's
 * "key" extra. onCreate reads the intent; then loadPreferences inflates the full XML, keeps the
 * chosen preferences and records which ringtone key and phone id this page serves. While the
 * fragment is started, the ringtone preference's change listener is attached and its summary is
 * re-synced from the ringtone stored for mPhoneId. A change is written both to that per-phone
 * store and to shared preferences.
 */
package com.android.mms.ui.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.android.mms.transaction.TransactionService;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.List;

public class AutoRetrievalFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{
	private static String TAG = "PreferenceFragment1";
	protected Preference mRingtonePref;
	/**
	 * Shared-preference key of the ringtone preference; set at the end of loadPreferences, which
	 * runs in onCreate before onStart reads it.
	 */
	public String mPrefKey;
	public String mDefaultRingtone;

    /**
     * Phone index passed to MessageUtils when reading or storing the ringtone; 0 here, 1 in
     * AutoRetrievalFragment2.
     */
    protected int mPhoneId;
    /**
     * Whether the roaming auto-retrieval preference is shown; read from the launching intent.
     */
    protected boolean mRoamingRetrieveVisible = false;

	/**
	 * Builds the summary from the platform's "unknown ringtone" string, looked up by name and
	 * empty if the platform lacks it. A null uri switches it to the platform's "silent" string;
	 * otherwise the title column of the first row the content resolver returns is used. If the
	 * query finds no row or throws SQLiteException, the unknown text stays.
	 */
	private void setRingtoneSummary(Preference pref, Uri uri) {
		if (pref != null || uri != null) {

			int id = Resources.getSystem().getIdentifier("ringtone_unknown", "string", "android");
            String summary = id != 0 ? getString(id) : "";
            if(uri == null) {
                id = Resources.getSystem().getIdentifier("ringtone_silent", "string", "android");
                summary = id != 0 ? getString(id) : "";
            } else {
                try {
                	ContentResolver resolver = getActivity().getContentResolver();
                	String [] columns = {"title"};
                    Cursor cursor = resolver.query(uri,columns,
                    		null,
                    		null,
                    		null);
                    if(cursor != null) {
                         if(cursor.moveToFirst()){
                            summary = cursor.getString(0);
                         }
                         cursor.close();
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            pref.setSummary(summary);
		}
	}

    /**
     * Syncs the ringtone preference and its summary with the stored ringtone of this phone.
     */
    private void updateRingtonePref() {
        // update shared preference
        String selected = MessageUtils.getRingtoneUri(getActivity().getApplicationContext(),mPhoneId);
        // Writes the stored value into shared preferences under mPrefKey so the ringtone
        // preference itself reflects it, not only its summary.
        mRingtonePref.getEditor().putString(mPrefKey,selected).apply();

        // An empty or null stored value means silent and maps to a null uri.
        Uri uri = TextUtils.isEmpty(selected) ? null : Uri.parse(selected);
		setRingtoneSummary(mRingtonePref, uri);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before loadPreferences, which uses it to decide whether to keep the roaming
		// checkbox; a missing extra counts as visible, replacing the field's false initializer.
		mRoamingRetrieveVisible = getActivity().getIntent().getBooleanExtra("key_roaming_retrieve_visible", true);
		mDefaultRingtone = MessageUtils.getDefaultRingtoneUri(getActivity());
        loadPreferences();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		 // The new value is the ringtone URI as a String; it is saved for this phone, mirrored
		 // into shared preferences, and the summary is refreshed. Returning true lets the
		 // preference keep the new value.
		 if (preference == mRingtonePref) {
            MessageUtils.setRingtoneUri(getActivity().getApplicationContext(), mPhoneId, (String) objValue);
            // update shared preference
            mRingtonePref.getEditor().putString(mPrefKey, (String) objValue).apply();
            Uri uri = TextUtils.isEmpty((String) objValue) ? null : Uri.parse((String) objValue);
            setRingtoneSummary(mRingtonePref, uri);
		}
		return true;
	}

    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Checking the box asks TransactionService to turn auto-retrieval on; clearing it starts
		// nothing. True is returned for every clicked preference, reporting the click as handled.
		if (preference.getKey().equals("pref_key_mms_auto_retrieval")) {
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
    public void onStart() {
        super.onStart();
        // mRingtonePref is null when loadPreferences left the ringtone off the screen, as in
        // auto-retrieval mode; the listener is attached only between onStart and onStop.
        if (mRingtonePref != null) {
            mRingtonePref.setOnPreferenceChangeListener(this);
            // Re-syncs on each start, so the summary follows the stored ringtone whenever the page
            // comes back to the foreground.
            updateRingtonePref();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (mRingtonePref != null) {
            mRingtonePref.setOnPreferenceChangeListener(null); 
        }
    }
	
	public void loadPreferences() {
		// The whole XML is inflated first so findPreference can locate the wanted items; they are
		// then held in prefList while the screen is emptied and refilled.
		addPreferencesFromResource(R.xml.preferencefragment1);

        //Add for dual sim card, part when one sim card can be used
        String prefkey = getActivity().getIntent().getStringExtra("key");
        List<Preference> prefList = new ArrayList<Preference>();
        // Example: key "pref_key_mms_auto_retrieval_dual" with the roaming extra true keeps two
        // checkboxes; "pref_key_ringtone" keeps only the ringtone; any other key keeps nothing, so
        // the screen stays empty and an error is logged.
        if (prefkey.equals("pref_key_mms_auto_retrieval_dual")){
            Preference autoRetrieval = getPreferenceScreen()
                .getPreferenceManager().findPreference("pref_key_mms_auto_retrieval");
            prefList.add(autoRetrieval);
            if (mRoamingRetrieveVisible){
                Preference roamingAutoRetrieval = getPreferenceScreen()
                    .getPreferenceManager().findPreference("pref_key_mms_retrieval_during_roaming");
                prefList.add(roamingAutoRetrieval);
    		}
        } else if (prefkey.equals("pref_key_ringtone")) {//Add for show ringPreference alone
            Preference ringtone = getPreferenceScreen()
                .getPreferenceManager()
                .findPreference("pref_key_ringtone");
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

        mPrefKey = "pref_key_ringtone";
        // Looked up after the screen is refilled, so it is null unless the ringtone preference was
        // kept.
        mRingtonePref = findPreference(mPrefKey);
        mPhoneId = 0;
	}
}
