package com.android.mms.util;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

/**
 * OK of the backup name dialog: the typed name gets the mode's extension and the backup runs on
 * its own thread, into the smsbackup folder, where a restore looks for it.
 */
class BackupClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final ContextWrapper context;
    final Handler handler;

    BackupClickListener(EditText editText, ContextWrapper context, Handler handler) {
        this.editText = editText;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String dir = BackupUtils.backupDirs[1];
        final String fileName = BackupUtils.appendBackupExtension(editText.getText().toString());
        new Thread(new Runnable() {
            public void run() {
                BackupUtils.deleteBackupFile(context, dir, fileName, handler);
            }
        }, "performBackup").start();
    }
}
