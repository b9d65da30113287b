/*
 * Stand-in for the maker's update SDK (com.teltario.updatesdk): the "Zen UI family" entry, the
 * SDK's online list of the maker's apps. This host has no such list, so opening it is logged. The
 * title is the app's string zen_ui_family_title.
 */
package com.teltario.updatesdk;

import android.content.Context;
import android.util.Log;

public class ZenUiFamily {
    private static boolean sGaEnabled;

    public static int getZenUiFamilyTitle() {
        return com.teltario.message.R.string.zen_ui_family_title;
    }

    public static void setGAEnable(boolean enabled) {
        sGaEnabled = enabled;
    }

    public static void launchZenUiFamily(Context context, int flags) {
        Log.i("ZenUiFamily", "app family list (not available on this host), flags " + flags + ", analytics " + sGaEnabled);
    }
}
