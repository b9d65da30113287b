/*
 * Confirm-button handler that starts the restore through BackupUtils.reloadMessages. It passes the
 * stored context, path, handler, progress dialog and both options, with the check box state as the
 * final flag. backupOption fills the argument slot that RestoreAfterLockCheckListener fills with
 * the saved restore option.
 */
package com.android.mms.util;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.CheckBox;

import com.android.mms.ui.ProgressDialogController;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Passed through unchanged; this class never reads it for its own decisions.
     */
    final int backupOption;
    final CheckBox checkBox;
    final ContextWrapper context;
    final String filePath;
    final Handler handler;
    final int restoreOption;
    final ProgressDialogController progressDialog;

    RestoreConfirmListener(CheckBox check, ContextWrapper context, String path, Handler handler,
            ProgressDialogController progressDialog, int restoreOption, int backupOption) {
        this.checkBox = check;
        this.context = context;
        this.filePath = path;
        this.handler = handler;
        this.progressDialog = progressDialog;
        this.restoreOption = restoreOption;
        this.backupOption = backupOption;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        boolean isCheck = false;
        // 0 is View.VISIBLE. A hidden or gone check box counts as unchecked, whatever its own
        // checked state is.
        if (this.checkBox.getVisibility() == 0) {
            isCheck = this.checkBox.isChecked();
        }
        // The button index is not checked, so any click on this dialog starts the restore.
        BackupUtils.reloadMessages(this.context, this.filePath, this.handler, this.progressDialog,
                this.restoreOption, this.backupOption, isCheck);
    }
}
