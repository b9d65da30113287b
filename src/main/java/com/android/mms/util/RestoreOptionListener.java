/*
 * Handles clicks on the restore option dialog. List item clicks only update the selected option.
 * The negative button finishes the context when it is an Activity. The positive button saves the
 * option under sms_restore_settings_value and opens the restore confirm dialog with that option
 * and the clear flag given at construction.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.mms.ui.ProgressDialogController;

class RestoreOptionListener implements DialogInterface.OnClickListener {
    private boolean clearExisting;
    private ContextWrapper context;
    private String filePath;
    private Handler mHandler;
    private SharedPreferences preferences;
    /**
     * Holds a stored option value, not a list row index; see the reversed mapping in onClick.
     */
    private int selectedOption;
    private ProgressDialogController progressDialog;

    public RestoreOptionListener(SharedPreferences preferences, int selectedValue,
            ContextWrapper context, String path, Handler handler,
            ProgressDialogController progressDialog, boolean clearExisting) {
        this.preferences = preferences;
        this.selectedOption = selectedValue;
        this.context = context;
        this.filePath = path;
        this.mHandler = handler;
        this.progressDialog = progressDialog;
        this.clearExisting = clearExisting;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -2 is DialogInterface.BUTTON_NEGATIVE; when the context is not an Activity, this
            // branch does nothing.
            case -2:
                if (this.context instanceof Activity) {
                    ((Activity) this.context).finish();
                    return;
                }
                return;
            // -1 is DialogInterface.BUTTON_POSITIVE. The option is committed before the confirm
            // dialog opens, so the saved value equals the one that dialog receives.
            case -1:
                this.preferences.edit().putInt("sms_restore_settings_value", this.selectedOption).commit();
                BackupUtils.launchRestoreConfirmDialog2(
                        this.context, this.filePath, this.mHandler, this.progressDialog,
                        this.selectedOption, this.clearExisting);
                return;
            // Rows map to options in reverse: row 0 gives 2, row 1 gives 1 and row 2 gives 0. Only
            // the middle row saves its own index.
            case 0:
                this.selectedOption = 2;
                return;
            case 1:
                this.selectedOption = 1;
                return;
            case 2:
                this.selectedOption = 0;
                return;
            default:
                return;
        }
    }
}
