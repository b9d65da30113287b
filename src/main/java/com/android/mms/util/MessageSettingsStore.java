/*
 * Keeps fourteen integer message settings in static fields as an in-memory cache, backed by a
 * shared preferences file that stores each value under the same key. putSetting updates the cache
 * and the file together. getSetting reads only the cache. upgradeSettings brings the stored file
 * up to settings version 5 and then reloads the cache from it. Until upgradeSettings or putSetting
 * has run for a key, getSetting returns that field's initial value.
 */
package com.android.mms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.updatesdk.utility.DeviceUtils;

public class MessageSettingsStore {
    /**
     * Every cached value starts at 1, which is also what getSetting returns before anything is
     * loaded. Each key string accepted by putSetting and getSetting maps to exactly one of these
     * fields.
     */
    private static int conversationMenuItem = 1;
    private static int conversationOptionMenu = 1;
    private static int encourageUsItem = 1;
    private static int groupMessage = 1;
    private static int mmsPreferenceScreen = 1;
    private static int personalBackground = 1;
    private static int personalDarkMode = 1;
    private static int personalFontColor = 1;
    private static int personalFontSize = 1;
    private static int personalFontStyle = 1;
    private static int personalPreferenceScreen = 1;
    private static int personalThemeColor = 1;
    private static int recentContacts = 1;
    private static int zenUiFamilyItem = 1;

    /**
     * Updates the cached field for the key first, then commits the same key and value to the
     * preferences file in private mode (0). An unknown key throws IllegalArgumentException before
     * anything is written, so a bad key changes neither the cache nor storage.
     */
    public static void putSetting(Context context, String key, int value) {
        if (key.equals("key_conversation_option_menu_settings")) {
            conversationOptionMenu = value;
        } else if (key.equals("key_conversation_menu_item_settings")) {
            conversationMenuItem = value;
        } else if (key.equals("key_preference_personal_preference_screen")) {
            personalPreferenceScreen = value;
        } else if (key.equals("key_preference_personal_background")) {
            personalBackground = value;
        } else if (key.equals("key_preference_personal_dark_mode")) {
            personalDarkMode = value;
        } else if (key.equals("key_preference_personal_fontsize")) {
            personalFontSize = value;
        } else if (key.equals("key_preference_personal_fontstyle")) {
            personalFontStyle = value;
        } else if (key.equals("key_preference_personal_fontcolor")) {
            personalFontColor = value;
        } else if (key.equals("key_preference_personal_set_theme_color")) {
            personalThemeColor = value;
        } else if (key.equals("key_preference_mms_preference_screen")) {
            mmsPreferenceScreen = value;
        } else if (key.equals("key_preference_group_message")) {
            groupMessage = value;
        } else if (key.equals("key_conversation_menu_item_encourage_us")) {
            encourageUsItem = value;
        } else if (key.equals("key_preference_recent_contacts")) {
            recentContacts = value;
        } else if (key.equals("key_conversation_menu_item_zen_ui_family")) {
            zenUiFamilyItem = value;
        } else {
            throw new IllegalArgumentException();
        }
        context.getSharedPreferences("com.teltario.message_setting_notification", 0).edit().putInt(key, value).commit();
    }

    /**
     * Never touches storage, so the result is only as current as the last putSetting or
     * upgradeSettings call. Unknown keys throw IllegalArgumentException instead of returning a
     * default.
     */
    public static int getSetting(String key) {
        int result;
        if (key.equals("key_conversation_option_menu_settings")) {
            result = conversationOptionMenu;
        } else if (key.equals("key_conversation_menu_item_settings")) {
            result = conversationMenuItem;
        } else if (key.equals("key_preference_personal_preference_screen")) {
            result = personalPreferenceScreen;
        } else if (key.equals("key_preference_personal_background")) {
            result = personalBackground;
        } else if (key.equals("key_preference_personal_dark_mode")) {
            result = personalDarkMode;
        } else if (key.equals("key_preference_personal_fontsize")) {
            result = personalFontSize;
        } else if (key.equals("key_preference_personal_fontstyle")) {
            result = personalFontStyle;
        } else if (key.equals("key_preference_personal_fontcolor")) {
            result = personalFontColor;
        } else if (key.equals("key_preference_personal_set_theme_color")) {
            result = personalThemeColor;
        } else if (key.equals("key_preference_mms_preference_screen")) {
            result = mmsPreferenceScreen;
        } else if (key.equals("key_preference_group_message")) {
            result = groupMessage;
        } else if (key.equals("key_conversation_menu_item_encourage_us")) {
            result = encourageUsItem;
        } else if (key.equals("key_preference_recent_contacts")) {
            result = recentContacts;
        } else if (key.equals("key_conversation_menu_item_zen_ui_family")) {
            result = zenUiFamilyItem;
        } else {
            throw new IllegalArgumentException();
        }
        return result;
    }

    public static void upgradeSettings(Context context) {
        // Mode 4 is Context.MODE_MULTI_PROCESS, unlike the private mode used by putSetting. It
        // opens the same file name.
        SharedPreferences sharedPref = context.getSharedPreferences("com.teltario.message_setting_notification", 4);
        // A missing version reads as 0, so a fresh store runs every step below in order.
        int version = sharedPref.getInt("key_version", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Each step writes the defaults introduced by that settings version.
        if (version < 1) {
            editor.putInt("key_conversation_option_menu_settings", conversationOptionMenu)
                    .putInt("key_conversation_menu_item_settings", conversationMenuItem)
                    .putInt("key_conversation_menu_item_encourage_us", encourageUsItem)
                    .putInt("key_preference_personal_background", personalBackground)
                    .putInt("key_preference_personal_dark_mode", personalDarkMode)
                    .putInt("key_preference_personal_fontsize", personalFontSize)
                    .putInt("key_preference_recent_contacts", recentContacts);
            version = 1;
        }
        // The steps chain: each raises version, so every later step runs too. For example, a
        // stored version 1 skips the first step, runs the 2, 4 and 5 steps, and ends at 5.
        if (version < 2) {
            editor.putInt("key_conversation_option_menu_settings", conversationOptionMenu)
                    .putInt("key_conversation_menu_item_settings", conversationMenuItem)
                    .putInt("key_preference_personal_fontstyle", personalFontStyle)
                    .putInt("key_preference_personal_fontcolor", personalFontColor)
                    .putInt("key_preference_personal_preference_screen", personalPreferenceScreen);
            version = 2;
        }
        // There is no step for version 3; a stored 3 is handled here just like a stored 2.
        if (version < 4) {
            editor.putInt("key_conversation_option_menu_settings", conversationOptionMenu)
                    .putInt("key_conversation_menu_item_settings", conversationMenuItem)
                    .putInt("key_preference_personal_preference_screen", personalPreferenceScreen)
                    .putInt("key_preference_personal_set_theme_color", personalThemeColor)
                    .putInt("key_preference_mms_preference_screen", mmsPreferenceScreen)
                    .putInt("key_preference_group_message", groupMessage);
            version = 4;
        }
        if (version < 5) {
            // When checkCnSku() is true, nothing is written here, yet version still advances to 5.
            // If the zen UI family key was never stored, the reload below then gives 0 for it.
            if (!DeviceUtils.checkCnSku()) {
                editor.putInt("key_conversation_option_menu_settings", conversationOptionMenu)
                        .putInt("key_conversation_menu_item_zen_ui_family", zenUiFamilyItem);
            }
            version = 5;
        }
        // All queued puts and the new version go out in one commit after every step has been
        // applied.
        editor.putInt("key_version", version).commit();
        // The version is 5 here whenever the stored version was 5 or lower. A stored version above
        // 5 runs no step, is written back unchanged, and skips this reload, leaving the cache as
        // it was.
        if (version == 5) {
            // Reload defaults are 0, not the field defaults of 1, so any key absent from storage
            // becomes 0 in the cache.
            conversationOptionMenu = sharedPref.getInt("key_conversation_option_menu_settings", 0);
            conversationMenuItem = sharedPref.getInt("key_conversation_menu_item_settings", 0);
            encourageUsItem = sharedPref.getInt("key_conversation_menu_item_encourage_us", 0);
            zenUiFamilyItem = sharedPref.getInt("key_conversation_menu_item_zen_ui_family", 0);
            personalBackground = sharedPref.getInt("key_preference_personal_background", 0);
            personalDarkMode = sharedPref.getInt("key_preference_personal_dark_mode", 0);
            personalFontSize = sharedPref.getInt("key_preference_personal_fontsize", 0);
            personalFontStyle = sharedPref.getInt("key_preference_personal_fontstyle", 0);
            personalFontColor = sharedPref.getInt("key_preference_personal_fontcolor", 0);
            personalThemeColor = sharedPref.getInt("key_preference_personal_set_theme_color", 0);
            personalPreferenceScreen = sharedPref.getInt("key_preference_personal_preference_screen", 0);
            mmsPreferenceScreen = sharedPref.getInt("key_preference_mms_preference_screen", 0);
            groupMessage = sharedPref.getInt("key_preference_group_message", 0);
            recentContacts = sharedPref.getInt("key_preference_recent_contacts", 0);
        }
    }
}
