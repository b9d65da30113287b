/*
 * Lets the user choose a theme color for the app's status bar and title from a dialog, or go back
 * to the default resource color. The choice is kept in a private SharedPreferences file as three
 * values: an enabled flag, the color and its palette index. Clicking the color entry opens a
 * ThemeColorDialogFragment, whose callback saves the choice and finishes. Clicking restore clears
 * the values and finishes. onResume syncs the restore entry and the color swatch with what is
 * stored, and every content view is wrapped in one full-screen layout.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.analytics.PreferenceUtils;
import com.android.mms.ui.custom.AsusFullScreenLinearLayout;
import com.android.mms.ui.custom.ThemeColorDialogFragment;
import com.android.mms.ui.fonts.ColorSelectListener;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 * Picks or resets a custom theme color stored in "com.teltario.message_preferences". Both choosing and
 * resetting end with RESULT_OK and finish.
 */
public class MessageSetThemeColorActivity
        extends PreferenceActivity
        implements Preference.OnPreferenceClickListener, ColorSelectListener {
    private ColorNotificationPreference colorPreference = null;
    private AsusFullScreenLinearLayout fullScreenLayout;
    private Preference restoreDefaultPreference = null;
    private SharedPreferences prefs = null;
    /**
     * -1 means no index chosen; it is passed to the dialog as the preselected entry.
     */
    private int colorIndex = -1;
    /**
     * ARGB color shown on the swatch, or the resource default when nothing custom is stored.
     */
    private int themeColor = -1;

    /**
     * Writes all three keys in one synchronous commit before reapplying the status bar and title,
     * so that call sees the new color. It then ends with RESULT_OK.
     */
    private void saveThemeColor(int color, int index) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("pref_key_customized_theme_color_enabled", true);
        editor.putInt("pref_key_customized_theme_color", color);
        editor.putInt("pref_key_customized_theme_color_index", index);
        editor.commit();

        themeColor = color;

        updateRestoreState();
        updateColorPreference();

        MmsApp.applyStatusBarAndTitle(this);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * The same layout is reused across calls; removeAllViews keeps only the latest content view as
     * its single child.
     */
    private View wrapInFullScreen(View paramView) {
        if(this.fullScreenLayout == null) {
            AsusFullScreenLinearLayout localScrollView = new AsusFullScreenLinearLayout(this);
            this.fullScreenLayout = localScrollView;
            this.fullScreenLayout.setOrientation(LinearLayout.VERTICAL);
        }

        this.fullScreenLayout.removeAllViews();
        this.fullScreenLayout.addView(paramView);

        return this.fullScreenLayout;
    }

    /**
     * The three strings are preference key names (see onPreferenceClick) handed to the dialog. The
     * font is fixed to the default typeface at scale 1.
     */
    private ThemeColorDialogFragment createColorDialog(String argT0, String argT1, String argT2) {
        ThemeColorDialogFragment colorDialog = new ThemeColorDialogFragment();
        colorDialog.setColorSelectListener(this);
        colorDialog.setTypeface(Typeface.DEFAULT);
        colorDialog.setFontScale(1.0F);
        colorDialog.setSelectedColor(colorIndex);
        colorDialog.setThemeArgs(argT0, argT1, argT2);

        return colorDialog;
    }

    /**
     * Runs after prefs and themeColor are set, as onCreate does. Both entries come from the XML,
     * and only the color entry gets its click listener here.
     */
    private void addPreferences() {
        addPreferencesFromResource(R.xml.preferences_set_theme_color);

        colorPreference = ((ColorNotificationPreference) findPreference("pref_key_set_theme_color"));
        restoreDefaultPreference
                = findPreference("pref_key_theme_color_restore_to_default");
        colorPreference.setOnPreferenceClickListener(this);
    }

    private void updateRestoreState() {
        // The restore entry is enabled only while a custom color is stored, for example after
        // saveThemeColor and not after restoreDefaultColor.
        if (prefs.getBoolean("pref_key_customized_theme_color_enabled", false)) {
            restoreDefaultPreference.setEnabled(true);
            restoreDefaultPreference.setOnPreferenceClickListener(this);
        } else {
            restoreDefaultPreference.setEnabled(false);
            restoreDefaultPreference.setOnPreferenceChangeListener(null);
        }
    }

    private void updateColorPreference() {
        colorPreference.setColor(themeColor);
    }

    /**
     * -1 is the stored marker for no custom color, as written by restoreDefaultColor; in that case
     * the default status bar color resource is used.
     */
    private void loadThemeColor() {
        this.themeColor
                = this.prefs.getInt("pref_key_customized_theme_color", -1);

        if(this.themeColor == -1) {
            this.themeColor
                    = this.getResources().getColor(R.color.asus_message_status_bar_color);
        }
    }

    @Override
    public void onColorSelected(int color, int index) {
        this.saveThemeColor(color, index);
        this.colorIndex = index;
    }

    public void showColorDialog(String argT0, String argT1, String argT2) {
        this.createColorDialog(argT0, argT1, argT2)
                .show(this.getFragmentManager(), "ThemeColorDialogFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isLargeScreen;
        // Applied before super.onCreate so the status bar and title carry the theme color from the
        // start.
        MmsApp.applyStatusBarAndTitle(this);

        super.onCreate(savedInstanceState);

        isLargeScreen = MmsApp.isLargeScreen((Context) this);

        // Screen state 2 is recorded for large screens and 1 otherwise. If the previously recorded
        // state differs, the DDS flag is set and the other state is saved as the last screen.
        if(isLargeScreen) {
            if(2 != MmsApp.getNowScreen()) {
                MmsLog.debug("MessageSetThemeColorActivity", "User press home key and DDS");
                MmsApp.setIsDDS(true);
                MmsApp.setLastScreen(1);
                MmsApp.setNowScreen(2);
            }
            MmsApp.setNowScreen(2);
        } else {
            if(1 != MmsApp.getNowScreen()) {
                MmsLog.debug("MessageSetThemeColorActivity", "User press home key and DDS");
                MmsApp.setIsDDS(true);
                MmsApp.setLastScreen(2);
                MmsApp.setNowScreen(1);
            }
            MmsApp.setNowScreen(1);
        }
        MmsApp.logScreenState("MessageSetThemeColorActivity");

        // The same file that saveThemeColor and restoreDefaultColor write to.
        prefs = getSharedPreferences("com.teltario.message_preferences", Context.MODE_PRIVATE);
        if(prefs == null) {
            MmsLog.error("MessageSetThemeColorActivity", "getSharedPreferences() returns null");
            finish();
        }

        loadThemeColor();
        addPreferences();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && MessageFeatures.isDeviceCompatible()) {
            actionBar.setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes without setting a result.
                finish();
                break;

            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("pref_key_set_theme_color".contentEquals(preference.getKey())) {
            // The stored palette index is fetched again before each dialog, so the dialog
            // preselects the saved color. Keys other than the two handled here return false.
            colorIndex = PreferenceUtils.getInt2("com.teltario.message_preferences",
                    "pref_key_customized_theme_color_index", -1);
            showColorDialog("pref_key_customized_theme_color",
                    "pref_key_customized_theme_color_coor_x",
                    "pref_key_customized_theme_color_coor_y");
        } else if ("pref_key_theme_color_restore_to_default".contentEquals(preference.getKey())){
            restoreDefaultColor();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MmsLog.debug("MessageSetThemeColorActivity", "onResume()");

        // Refreshes from the stored state each time the activity comes back, including the first
        // time after onCreate.
        updateRestoreState();
        updateColorPreference();
        MmsApp.applyStatusBarAndTitle(this);
    }

    public void restoreDefaultColor() {
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the same keys as saveThemeColor, but with the flag false and -1 markers, which
        // loadThemeColor reads as no custom color.
        editor.putBoolean("pref_key_customized_theme_color_enabled", false);
        editor.putInt("pref_key_customized_theme_color", -1);
        editor.putInt("pref_key_customized_theme_color_index", -1);
        editor.commit();

        themeColor = getResources().getColor(R.color.asus_message_status_bar_color);

        updateRestoreState();
        updateColorPreference();

        MmsApp.applyStatusBarAndTitle(this);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        final LayoutInflater factory = getLayoutInflater();
        // Inflates with fullScreenLayout as the parent only for layout params (attachToRoot
        // false); wrapInFullScreen then adds the view as its child.
        View view = factory.inflate(layoutResID, fullScreenLayout, false);
        super.setContentView(wrapInFullScreen(view));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInFullScreen(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapInFullScreen(view), params);
    }
}
