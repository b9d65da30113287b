/*
 * Reads a boolean from the app's default shared preferences and returns defValue when the key is
 * absent.
 */
package com.android.mms.ui;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
