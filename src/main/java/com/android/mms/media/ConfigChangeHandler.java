package com.android.mms.media;

import android.content.Context;
import android.content.res.Configuration;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

/**
 * Receives the configuration changes of the Application. A phone docked into or taken out of the
 * pad station changes the screen size class: the app's screen state follows it, with the previous
 * state kept as the last screen and the switch marked pending for the list screens (DDS).
 */
public class ConfigChangeHandler {
    private static ConfigChangeHandler sInstance;

    private final Context mContext;

    private ConfigChangeHandler(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new ConfigChangeHandler(context);
    }

    public static ConfigChangeHandler getInstance() {
        return sInstance;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        int screen = MmsApp.isLargeScreen(mContext) ? 2 : 1;
        if (screen != MmsApp.getNowScreen()) {
            MmsLog.d("ConfigChangeHandler", "screen changed: " + newConfig);
            MmsApp.setLastScreen(MmsApp.getNowScreen());
            MmsApp.setNowScreen(screen);
            MmsApp.setIsDDS(true);
        }
    }
}
