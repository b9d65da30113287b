/*
 * On each package-changed broadcast, takes the package name from the intent's data URI. Only for
 * the media provider does it write the sound preference from that package's enabled state.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.android.mms.analytics.PreferenceUtils;

/**
 * Keeps the sound preference in step with the enabled state of the
 * media provider package.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    private void updateSoundPreference(String param){
        if(param.equals("com.android.providers.media")){
            boolean soundState = true;
            final PackageManager pm = MmsApp.getInstance().getPackageManager();
            // A user-disabled provider turns sound off. The default state turns it on, and any
            // other state, such as explicitly enabled, also leaves it on.
            if (pm.getApplicationEnabledSetting(param) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                soundState = false;
            } else if (pm.getApplicationEnabledSetting(param) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                soundState = true;
            }
            PreferenceUtils.setBoolean(
                    "com.teltario.message_preferences", "pref_key_sound", soundState);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_CHANGED.equals(intent
                .getAction())) {
            Uri uri = intent.getData();
            // For a package: URI, the scheme-specific part is the bare package name.
            String param = uri.getEncodedSchemeSpecificPart();
            updateSoundPreference(param);
        }
    }
}
