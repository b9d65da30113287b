package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.teltario.message.R;

/**
 * A dialog-only screen that asks whether to turn message notifications off; it finishes when the
 * dialog goes away.
 */
public class MiniPreferenceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiniPreferenceClickListener listener = new MiniPreferenceClickListener(this);
        new AlertDialog.Builder(this).setMessage(R.string.confirm_disable_notifications)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .setOnDismissListener(new FinishOnDismissListener(this)).show();
    }
}
