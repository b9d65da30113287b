/*
 * Handles the confirm dialog of MiniPreferenceActivity. The positive button turns notifications
 * off and reports RESULT_OK, any other button reports RESULT_CANCELED, and the activity finishes
 * either way.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.DialogInterface;

class MiniPreferenceClickListener implements DialogInterface.OnClickListener {
    final MiniPreferenceActivity activity;

    MiniPreferenceClickListener(MiniPreferenceActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            MessagingPreferenceActivity.setNotificationsEnabled(false, activity);
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
