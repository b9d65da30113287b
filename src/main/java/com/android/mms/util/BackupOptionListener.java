/*
 * Handles clicks on a single-choice backup dialog. Item clicks 0 to 2 only record the chosen
 * option. The positive button (which is -1) saves that option to preferences and then acts on it.
 * Option 0 starts a background thread that runs BackupRunnable with the external cache directory
 * and a generated file name. Options 1 and 2 both open the second backup dialog: option 1 passes
 * the handler and option 2 passes null.
 */
package com.android.mms.util;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.mms.MmsApp;

class BackupOptionListener implements DialogInterface.OnClickListener {
    ContextWrapper context;
    private Handler handler;
    private SharedPreferences preferences;
    /**
     * Holds the option value, not a list index; it starts from the constructor value and each item
     * click overwrites it.
     */
    private int selectedValue;

    public BackupOptionListener(ContextWrapper context, SharedPreferences preferences,
            int selectedValue, Handler handler) {
        this.preferences = preferences;
        this.selectedValue = selectedValue;
        this.context = context;
        this.handler = handler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE. The choice is committed before any branch
            // runs, so the stored value matches the action taken.
            case -1:
                this.preferences.edit().putInt("sms_backup_settings_value", this.selectedValue).commit();
                switch (this.selectedValue) {
                    case 0:
                        String backupDirectory = MmsApp.getInstance().getExternalCacheDir().toString();
                        String backupFile = BackupUtils.buildDisplayFileName() + BackupUtils.getBackupExtension();
                        // Runs off the calling thread; the runnable holds this listener so it can
                        // reach the context later.
                        new Thread(new BackupRunnable(this, backupDirectory, backupFile)).start();
                        return;
                    case 1:
                        BackupUtils.launchBackupDialog2(this.context, this.handler);
                        return;
                    case 2:
                        BackupUtils.launchBackupDialog2(this.context, null);
                        return;
                    default:
                        return;
                }
            // Item clicks only track the selection; nothing is saved until the positive button is
            // pressed.
            case 0:
                this.selectedValue = 0;
                return;
            case 1:
                this.selectedValue = 1;
                return;
            case 2:
                this.selectedValue = 2;
                return;
            default:
                return;
        }
    }
}
