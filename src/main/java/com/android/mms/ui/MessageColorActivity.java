package com.android.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.android.mms.MmsApp;
import com.android.mms.ui.fonts.ColorSelectListener;
import com.android.mms.ui.fonts.FontColorDialog;
import com.teltario.message.R;

/**
 * Picks or resets the text color of the message bubbles, kept in "com.teltario.message_preferences"
 * under the key MessageListItem reads. Choosing a color ends the screen with RESULT_OK.
 */
public class MessageColorActivity extends PreferenceActivity
        implements Preference.OnPreferenceClickListener, ColorSelectListener {
    private static final String COLOR_KEY = "colorsgrid_customized_color_2";
    private SharedPreferences prefs;
    private ColorNotificationPreference colorPreference;
    private Preference restoreDefaultPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.teltario.message_preferences", Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preferences_message_color);
        colorPreference = (ColorNotificationPreference) findPreference("pref_key_message_color");
        restoreDefaultPreference = findPreference("pref_key_message_color_restore_to_default");
        colorPreference.setOnPreferenceClickListener(this);
        restoreDefaultPreference.setOnPreferenceClickListener(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateColorPreference();
    }

    private void updateColorPreference() {
        colorPreference.setColor(prefs.getInt(COLOR_KEY, -1));
        restoreDefaultPreference.setEnabled(prefs.contains(COLOR_KEY));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == colorPreference) {
            // The grid keeps its custom swatch under the same key, so it starts at the current
            // color.
            FontColorDialog dialog = new FontColorDialog();
            dialog.setListener(this);
            dialog.setPendingFont(COLOR_KEY, COLOR_KEY + "_coor_x", COLOR_KEY + "_coor_y");
            dialog.setSelectedIndex(prefs.getInt(COLOR_KEY + "_index", -1));
            dialog.show(getFragmentManager(), "FontColorDialog");
        } else {
            prefs.edit().remove(COLOR_KEY).remove(COLOR_KEY + "_index").commit();
            updateColorPreference();
        }
        return true;
    }

    @Override
    public void onColorSelected(int color, int index) {
        prefs.edit().putInt(COLOR_KEY, color).putInt(COLOR_KEY + "_index", index).commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
