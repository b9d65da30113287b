package com.android.mms.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Dialog button handler that turns MMS auto-retrieval off in the default shared preferences,
 * whichever button was pressed.
 */
final class DisableAutoRetrieveListener implements DialogInterface.OnClickListener {
  final Activity activity;

  DisableAutoRetrieveListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
    editor.putBoolean("pref_key_mms_auto_retrieval", false);
    // The second-SIM key is written only when ComposeUtils.isMultiSimEnabled is true, so on
    // single-SIM setups one key changes.
    if (ComposeUtils.isMultiSimEnabled()) {
        editor.putBoolean("pref_key_mms_auto_retrieval_2", false);
    }
    // commit writes synchronously, and both keys land in a single write.
    editor.commit();
  }
}
