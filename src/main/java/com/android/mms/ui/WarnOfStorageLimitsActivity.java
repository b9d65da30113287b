package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.teltario.message.R;

/**
 * Warns that some conversations hold more messages than the per-thread limit and offers to turn
 * on the automatic deletion of their oldest messages (MessageDeleteLimit).
 */
public class WarnOfStorageLimitsActivity extends Activity
        implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.storage_limits_title)
                .setMessage(R.string.storage_limits_message)
                .setPositiveButton(R.string.storage_limits_setting, this)
                .setNegativeButton(R.string.storage_limits_setting_dismiss, this)
                .setOnDismissListener(this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("pref_key_auto_delete", true).apply();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
