/*
 * When the settings control is clicked, opens the system app-details settings screen for this
 * app's package, where permissions can be granted by hand.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PermissionSettingsListener implements View.OnClickListener {
    final PermissionCheckActivity activity;
    PermissionSettingsListener(PermissionCheckActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The "package:" scheme plus the package name tells the settings app which app's details
        // page to show.
        Intent localIntent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(localIntent);
    }
}
