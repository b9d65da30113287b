/*
 * Dialog button handler that starts MessagingPreferenceActivity from the stored activity. It adds
 * the boolean extra key_settings_launch_auto_retrieve, set to true.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
  final Activity activity;

  OpenSettingsListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(this.activity, MessagingPreferenceActivity.class);
    intent.putExtra("key_settings_launch_auto_retrieve", true);
    this.activity.startActivity(intent);
  }
}
