package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.transaction.TransactionService;
import com.android.mms.ui.fonts.Font;
import com.android.mms.ui.fonts.FontDialogListener;
import com.android.mms.ui.fonts.FontServiceClient;
import com.android.mms.ui.fonts.FontStyleDialog;
import com.android.mms.ui.settings.SettingsActivityBase;
import com.android.mms.util.BackupUtils;
import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MessageSettingsStore;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 * The settings screen (R.xml.preferences in the default preferences): personalization, SMS, MMS,
 * message limits, notifications, signature, backup. The extra key_settings_launch_theme_color
 * opens the theme color screen at once, key_settings_launch_auto_retrieve the MMS page.
 */
public class MessagingPreferenceActivity extends PreferenceActivity
        implements GroupMessageDialogCallback, FontDialogListener {
    private static final String TAG = "MessagingPreferenceActivity";
    private static final int MENU_RESTORE_DEFAULTS = 1;

    CheckBoxPreference themeColorPref;
    CheckBoxPreference fontStylePref;
    CheckBoxPreference fontColorPref;
    CheckBoxPreference groupMessagePref;
    EditTextPreference signatureEditTextPref;
    private ListPreference fontSizePref;
    private Preference recentContactsPref;
    private Preference smscPref;
    private Preference smsDeleteLimitPref;
    private Preference mmsDeleteLimitPref;
    Toast toast;
    boolean launchAutoRetrieve;
    boolean launchThemeColor;
    final MessageDeleteLimit smsDeleteLimit = MessageDeleteLimit.getSmsInstance();
    final MessageDeleteLimit mmsDeleteLimit = MessageDeleteLimit.getMmsInstance();
    private final Handler mHandler = new SettingsMessageHandler(this);
    private final IccCardStatusReceiver mSimStateReceiver = new IccCardStatusReceiver(this);
    private SignatureTextWatcher signatureWatcher;
    private FontServiceClient fontClient;

    public static class PrefValue {
        public static boolean getBoolean(Context context, String key, boolean defValue) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
        }
    }

    /** Group MMS when the operator allows it and the user has it on. */
    public static boolean isGroupMmsEnabled(Context context) {
        return MmsConfig.isEnableGroupMms() && PrefValue.getBoolean(context, "pref_key_mms_group_mms",
                MmsConfig.isGroupMmsEnabled());
    }

    public static void setNotificationsEnabled(boolean enabled, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_key_enable_notifications", enabled).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        launchThemeColor = getIntent().getBooleanExtra("key_settings_launch_theme_color", false);
        launchAutoRetrieve = getIntent().getBooleanExtra("key_settings_launch_auto_retrieve", false);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        signatureWatcher = new SignatureTextWatcher(this);
        loadPreferences();
        updateSmsPreferenceState();
        removeSmscPreference();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (launchThemeColor) {
            themeColorPref.getOnPreferenceClickListener().onPreferenceClick(themeColorPref);
        }
    }

    void loadPreferences() {
        addPreferencesFromResource(R.xml.preferences);
        themeColorPref = (CheckBoxPreference) findPreference("pref_key_theme_color");
        fontStylePref = (CheckBoxPreference) findPreference("pref_key_font_style");
        fontColorPref = (CheckBoxPreference) findPreference("pref_key_font_color");
        groupMessagePref = (CheckBoxPreference) findPreference("pref_key_mms_group_mms");
        signatureEditTextPref = (EditTextPreference) findPreference("pref_key_signature_edit_text");
        fontSizePref = (ListPreference) findPreference("pref_key_message_fontsize");
        recentContactsPref = findPreference("pref_key_recent_contacts");
        smscPref = findPreference("pref_key_smsc");
        smsDeleteLimitPref = findPreference("pref_key_sms_delete_limit");
        mmsDeleteLimitPref = findPreference("pref_key_mms_delete_limit");

        themeColorPref.setOnPreferenceClickListener(new ThemeColorClickListener(this));
        fontStylePref.setOnPreferenceClickListener(new FontStyleClickListener(this));
        fontColorPref.setOnPreferenceClickListener(new FontColorClickListener(this));
        fontSizePref.setOnPreferenceClickListener(new FontSizeStatsClickListener(this));
        groupMessagePref.setOnPreferenceClickListener(new GroupMessageStatsClickListener(this));
        signatureEditTextPref.setOnPreferenceClickListener(new SignatureClickListener(this));
        findPreference("pref_key_personal_settings").setOnPreferenceClickListener(
                new PreferenceFlagResetListener(this));
        findPreference("pref_key_mms_settings").setOnPreferenceClickListener(
                new PreferenceFlagResetAlternateListener(this));

        // Options the operator configuration turns off are not shown.
        removeUnless(MmsConfig.isEnableGroupMms(), "pref_key_mms_settings", "pref_key_mms_group_mms");
        removeUnless(MmsConfig.isEnableSmsDeliveryReports(), "pref_key_sms_settings",
                "pref_key_sms_delivery_reports");
        removeUnless(MmsConfig.isEnableMmsDeliveryReports(), "pref_key_mms_settings",
                "pref_key_mms_delivery_reports");
        removeUnless(MmsConfig.isEnableMmsReadReports(), "pref_key_mms_settings", "pref_key_mms_read_reports");
        removeUnless(MmsConfig.isEnableMmsPriorityLevel(), "pref_key_mms_settings", "pref_key_mms_priority");
        removeUnless(MmsConfig.isEnableMmsMaxSizeOption(), "pref_key_mms_settings", "pref_key_mms_max_size");
        removeUnless(MmsConfig.isMmsCreationModeOption(), "pref_key_mms_settings",
                "pref_key_mms_creation_mode");

        updateNewBadges();
        initFontSizePreference();
        fontStylePref.setSummary(getSharedPreferences("com.teltario.message_preferences",
                Context.MODE_PRIVATE).getString("BubbleOfFontStyle", null));
        smscPref.setSummary(SmsManager.getDefault().getSmscAddress());
        updateSmsDeleteLimitSummary();
        updateMmsDeleteLimitSummary();
        attachChangeListeners();
    }

    private void removeUnless(boolean enabled, String group, String key) {
        if (!enabled) {
            ((PreferenceGroup) findPreference(group)).removePreference(findPreference(key));
        }
    }

    /** The badge check boxes show the settings that are still new to the user. */
    private void updateNewBadges() {
        themeColorPref.setChecked(MessageSettingsStore.getSetting("key_preference_personal_set_theme_color") > 0);
        fontStylePref.setChecked(MessageSettingsStore.getSetting("key_preference_personal_fontstyle") > 0);
        fontColorPref.setChecked(MessageSettingsStore.getSetting("key_preference_personal_fontcolor") > 0);
    }

    void attachChangeListeners() {
        fontSizePref.setOnPreferenceChangeListener(new FontSizeChangeListener(this));
        recentContactsPref.setOnPreferenceChangeListener(new SettingsToggleListener(this));
        groupMessagePref.setOnPreferenceChangeListener(new GroupMessageToggleListener(this));
        smscPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SmsManager.getDefault().setSmscAddress((String) newValue);
                preference.setSummary((String) newValue);
                return true;
            }
        });
        // With two SIMs the row only opens the per-SIM pages; SIM 1's setting stays as it is.
        findPreference("pref_key_mms_auto_retrieval").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return !MessageUtils.isMultiSimEnabled();
                    }
                });
        signatureEditTextPref.getEditText().addTextChangedListener(signatureWatcher);
    }

    void detachChangeListeners() {
        fontSizePref.setOnPreferenceChangeListener(null);
        recentContactsPref.setOnPreferenceChangeListener(null);
        groupMessagePref.setOnPreferenceChangeListener(null);
        smscPref.setOnPreferenceChangeListener(null);
        signatureEditTextPref.getEditText().removeTextChangedListener(signatureWatcher);
    }

    /** Shows the entry of the size MmsConfig uses now. */
    void initFontSizePreference() {
        CharSequence[] values = fontSizePref.getEntryValues();
        for (int i = 0; i < values.length; i++) {
            if (Float.valueOf(values[i].toString()) == MmsConfig.getFontSize()) {
                fontSizePref.setSummary(fontSizePref.getEntries()[i]);
            }
        }
    }

    void updateSmsDeleteLimitSummary() {
        smsDeleteLimitPref.setSummary(getString(R.string.pref_summary_delete_limit,
                smsDeleteLimit.getLimit(this)));
    }

    void updateMmsDeleteLimitSummary() {
        mmsDeleteLimitPref.setSummary(getString(R.string.pref_summary_delete_limit,
                mmsDeleteLimit.getLimit(this)));
    }

    /** The SMS options are usable only when the user may send SMS. */
    void updateSmsPreferenceState() {
        findPreference("pref_key_sms_settings").setEnabled(MmsConfig.isSmsAllowedByUser(this));
    }

    void removeSmscPreference() {
        if (!MmsConfig.isEnableSmscSetting()) {
            ((PreferenceCategory) findPreference("pref_key_sms_settings")).removePreference(smscPref);
        }
    }

    /** SIM messages can only be managed while a card is loaded. */
    void checkHasSim(String state) {
        Preference simMessages = findPreference("pref_key_manage_sim_messages");
        if (simMessages != null) {
            simMessages.setEnabled("LOADED".equals(state) || "READY".equals(state));
        }
    }

    /** Clears every setting back to the defaults of R.xml.preferences. */
    void resetToDefaults() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        MmsConfig.loadFontSize(this);
        MmsConfig.loadRecentContactsSetting(this);
    }

    void showGroupWarningDialog() {
        GroupMessageDialogFragment.newInstance(0).show(getFragmentManager(), "GroupMessageDialogFragment");
    }

    /**
     * The font list comes from the font service; with scan the installed font packages are
     * scanned first if they never were.
     */
    void startFontDialogActivity(boolean scan) {
        if (fontClient == null) {
            fontClient = new FontServiceClient(this);
        }
        if (scan && !fontClient.isInitialized()) {
            fontClient.startScan();
        }
        FontStyleDialog dialog = new FontStyleDialog();
        dialog.setFontList(fontClient, getSharedPreferences("com.teltario.message_preferences",
                Context.MODE_PRIVATE).getString("BubbleOfFontStyle", "default"));
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "FontStyleDialog");
    }

    @Override
    public void onFontSelected(int which) {
        Font font = fontClient.getFont(which);
        if (font != null) {
            getSharedPreferences("com.teltario.message_preferences", Context.MODE_PRIVATE).edit()
                    .putString("BubbleOfFontStyle", font.getName())
                    .putString("BubbleOfFont", font.toString()).commit();
            fontStylePref.setSummary(font.getName());
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onOk(DialogFragment dialog) {
        // After the warning, the user's own number is asked for when the SIM does not tell it.
        if (dialog.getArguments().getInt("type") == 0
                && MessageUtils.getSimPhoneNumber() == null && MmsConfig.loadGroupMmsPhoneNumber(this) == null) {
            GroupMessageDialogFragment.newInstance(1).show(getFragmentManager(), "GroupMessageDialogFragment");
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        if (dialog.getArguments().getInt("type") == 0) {
            groupMessagePref.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNewBadges();
        registerReceiver(mSimStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        if (launchAutoRetrieve) {
            findPreference("pref_key_mms_settings").performClick(getPreferenceScreen());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mSimStateReceiver);
    }

    @Override
    protected void onDestroy() {
        if (fontClient != null) {
            fontClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 830: the theme color screen; its new color is applied here too.
        if (requestCode == 830 && resultCode == RESULT_OK) {
            MmsApp.applyStatusBarAndTitle(this);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        MmsLog.debug(TAG, "onPreferenceTreeClick " + key);
        if (MessageUtils.isMultiSimEnabled() && ("pref_key_ringtone".equals(key)
                || "pref_key_mms_auto_retrieval".equals(key) || "pref_key_manage_sim_messages".equals(key))) {
            // With two SIMs these are set per card, on the two-page screen.
            Intent intent = new Intent(this, SettingsActivityBase.class);
            intent.putExtra("key", "pref_key_ringtone".equals(key) ? key : key + "_dual");
            intent.putExtra("key_dual_sim_setting", "pref_key_ringtone".equals(key) ? 1 : 2);
            startActivity(intent);
            return true;
        } else if ("pref_key_mms_auto_retrieval".equals(key)) {
            if (((CheckBoxPreference) preference).isChecked()) {
                startService(new Intent("android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE", null,
                        this, TransactionService.class));
            }
        } else if ("pref_key_sms_delete_limit".equals(key)) {
            new NumberPickerDialog(this, new FirstChoiceListener(this), smsDeleteLimit.getLimit(this),
                    MmsConfig.getMinMessageCountPerThread(), MmsConfig.getMaxMessageCountPerThread(),
                    R.string.pref_title_sms_delete).show();
        } else if ("pref_key_mms_delete_limit".equals(key)) {
            new NumberPickerDialog(this, new SecondChoiceListener(this), mmsDeleteLimit.getLimit(this),
                    MmsConfig.getMinMessageCountPerThread(), MmsConfig.getMaxMessageCountPerThread(),
                    R.string.pref_title_mms_delete).show();
        } else if ("pref_key_clear_search_history".equals(key)) {
            new AlertDialog.Builder(this).setMessage(R.string.confirm_clear_search_history)
                    .setPositiveButton(R.string.yes, new ClearSearchHistoryListener(this))
                    .setNegativeButton(R.string.no, null).show();
        } else if ("pref_key_sms_backup".equals(key)) {
            BackupUtils.setMode(backupMode());
            BackupUtils.launchBackupSettingsDialog(this, mHandler);
        } else if ("pref_key_sms_restore".equals(key)) {
            BackupUtils.setMode(backupMode());
            BackupUtils.startRestore(this, mHandler);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** The kind of messages chosen for backup and restore: one of BackupUtils' modes. */
    private int backupMode() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_key_backup_mode", "0"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_RESTORE_DEFAULTS, 0, R.string.restore_default);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == MENU_RESTORE_DEFAULTS) {
            new AlertDialog.Builder(this).setMessage(R.string.confirm_restore_default)
                    .setPositiveButton(R.string.yes, new SignatureResetListener(this))
                    .setNegativeButton(R.string.no, null)
                    .setOnDismissListener(new PreferenceScreenResetListener(this)).show();
        }
        return true;
    }
}
