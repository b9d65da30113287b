/*
 * Stand-in for the UserVoice feedback SDK (com.uservoice.uservoicesdk): keeps the app's settings
 * and opens the help and feedback portal. The portal is an online service that this host lacks,
 * so opening it is logged.
 */
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class n {
    static b_2 sColors;
    static boolean sGaEnabled;

    public static void a(b_2 colors, Context context) {
        sColors = colors;
    }

    public static void setGAEnable(boolean enabled) {
        sGaEnabled = enabled;
    }

    public static void dv(Context context) {
        Log.i("UserVoice", "help and feedback portal (not available on this host), colors " + sColors
                + ", analytics " + sGaEnabled);
    }
}
