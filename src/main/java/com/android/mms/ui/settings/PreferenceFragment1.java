/*
 * Builds a settings page that shows only the entries named by the launching intent's "key" extra:
 * MMS auto-retrieval (plus roaming retrieval when allowed) or the notification ringtone. onCreate
 * reads the roaming flag before building the layout, because setupPreferenceFragmentLayout uses
 * it. When the ringtone entry is shown, onStart attaches the change listener and copies the system
 * notification sound into the preference, and onStop detaches it. Each ringtone change writes both
 * the shared preference and the system setting, then refreshes the summary. Subclasses override
 * the layout method to point NOTIFICATION_RINGTONE and NOTIFICATION_SOUND at other keys.
 */
package com.android.mms.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.mms.R;
import com.android.mms.transaction.TransactionService;
import com.android.mms.util.MmsLog;

import java.util.ArrayList;

public class PreferenceFragment1 extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener{
    private static String TAG = "PreferenceFragment1";
    /**
     * Preference key and system-setting name used by the ringtone methods; both are assigned in
     * setupPreferenceFragmentLayout, so they are null until onCreate has run.
     */
    public String NOTIFICATION_RINGTONE;
    public String NOTIFICATION_SOUND;
    protected Preference mNotificationRingtone;
    protected boolean mRoamingRetrieveVisible=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so the roaming entry is shown unless the intent turns it off.
        mRoamingRetrieveVisible = getActivity().getIntent().getBooleanExtra(
                "key_roaming_retrieve_visible", true);
        setupPreferenceFragmentLayout();
    }

    public void setupPreferenceFragmentLayout() {
        addPreferencesFromResource(R.xml.preferences);
        // The intent must carry a "key" extra; any value other than the two handled here leaves
        // the screen empty and logs an error.
        String key = getActivity().getIntent().getStringExtra("key");
        ArrayList<Preference> temp = new ArrayList<Preference>();
        if(key.equals("pref_key_mms_auto_retrieval_dual")) {
            temp.add(getPreferenceScreen().getPreferenceManager().findPreference(
            "pref_key_mms_auto_retrieval"));
            if(mRoamingRetrieveVisible)
                temp.add(getPreferenceScreen().getPreferenceManager().findPreference(
                "pref_key_mms_retrieval_during_roaming"));
        } else if(key.equals("pref_key_ringtone")) {
            temp.add(getPreferenceScreen().getPreferenceManager().findPreference(
            "pref_key_ringtone"));
        }
        // The wanted entries were collected first, so clearing the screen keeps only those once
        // they are re-added below.
        getPreferenceScreen().removeAll();
        if(temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                getPreferenceScreen().addPreference(temp.get(i));
            }
        } else {
            MmsLog.e(TAG, "Preference is null");
        }
        temp.clear();
        NOTIFICATION_RINGTONE = "pref_key_ringtone";
        NOTIFICATION_SOUND = Settings.System.NOTIFICATION_SOUND;
        // Looked up after the screen is rebuilt, so this is null unless the ringtone page was
        // requested; onStart and onStop then skip their ringtone work.
        mNotificationRingtone = findPreference(NOTIFICATION_RINGTONE);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mNotificationRingtone != null) {
            // Listen for ringtone preference changes

            mNotificationRingtone.setOnPreferenceChangeListener(this);

            // Sync the preference with the current value in the system settings

            initRingtoneFromSettingProvider();
        }
    }
    public void onStop() {
        super.onStop();
        if (mNotificationRingtone != null) {
            mNotificationRingtone.setOnPreferenceChangeListener(null);
        }
    }
    /**
     * Only turning auto-retrieval on starts TransactionService with the enable action; unchecking
     * does nothing here, and every click reports itself handled.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference.getKey().equals("pref_key_mms_auto_retrieval")) {
            if (((CheckBoxPreference) preference).isChecked()) {
                getActivity().startService(new Intent("android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE", null,
                        getActivity(), TransactionService.class));
            }
        }
        return true;
    }
    /**
     * Picks the summary in three steps: the platform "ringtone_unknown" text by default, the
     * "ringtone_silent" text for a null URI, otherwise the TITLE column read from the URI. For
     * example, an empty picker value arrives as null and shows the silent text.
     */
    private void updateRingtoneName(Preference aPreference,Uri ringtoneUri)
    {
        if (aPreference == null && ringtoneUri == null) {
            return;
        }
        // getIdentifier returns 0 when the platform string is absent, leaving the summary empty.
        int ringtoneUnknownResId = Resources.getSystem().getIdentifier("ringtone_unknown", "string", "android");
        CharSequence summary = "";

        if (ringtoneUnknownResId != 0) {
            summary = getString(ringtoneUnknownResId);
        }

        if (ringtoneUri == null) {
            int ringtoneSilentResId = Resources.getSystem().getIdentifier("ringtone_silent", "string", "android");
            if (ringtoneSilentResId != 0) {
                summary = getString(ringtoneSilentResId);
            } else {
                summary = "";
            }
        } else {
            // If the query throws or returns no rows, the summary keeps the unknown-ringtone text.
            try {
                Cursor cursor = getActivity().getContentResolver().query(ringtoneUri,
                        new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        summary = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                sqle.printStackTrace();
            }
        }

        aPreference.setSummary(summary);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mNotificationRingtone) {
            String uri = Settings.System.getString(getActivity().getContentResolver(), NOTIFICATION_SOUND);
            Editor edit = mNotificationRingtone.getEditor();

            edit.putString(NOTIFICATION_RINGTONE, (String) newValue);
            edit.apply();
            /* Also write the new ringtone into Settings.System */
            Settings.System.putString(getActivity().getContentResolver(),
                NOTIFICATION_SOUND,
                TextUtils.isEmpty((String) newValue) ? null :(String) newValue );
            updateRingtoneName(mNotificationRingtone,
                               !TextUtils.isEmpty((String) newValue)? Uri.parse((String) newValue):null);
        }
        return true;
    }
    /**
     * Treats the system setting as the current value: it is copied into the shared preference so
     * the ringtone entry starts from it, and the summary is refreshed.
     */
    private void initRingtoneFromSettingProvider() {

        String ringtone;

        ringtone = Settings.System.getString(getActivity().getContentResolver(), NOTIFICATION_SOUND);

        Editor edit = mNotificationRingtone.getEditor();

        edit.putString(NOTIFICATION_RINGTONE, ringtone);
        edit.apply();
        updateRingtoneName(mNotificationRingtone,
            TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone));
               }
}
