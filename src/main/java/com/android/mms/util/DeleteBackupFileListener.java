/*
 * Dialog click handler that deletes the file resolved from the stored directory and file name,
 * then logs the outcome. On success it sends empty message 3 to the stored handler; on failure it
 * only logs.
 */
package com.android.mms.util;

import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;

final class DeleteBackupFileListener implements DialogInterface.OnClickListener {
    final String directory;
    final String fileName;
    final Handler handler;

    DeleteBackupFileListener(String path, String name, Handler mHandler) {
        this.directory = path;
        this.fileName = name;
        this.handler = mHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The button index is never checked, so any click on this dialog attempts the deletion.
        String filePath = BackupUtils.resolveBackupFile(this.directory, this.fileName);
        File f = new File(filePath);
        if (f.delete()) {
            MmsLog.debug("AsusBackupUtils", "launchDeleteFileDialog(): " + filePath + " is deleted");
            this.handler.sendEmptyMessage(3);
            return;
        }
        MmsLog.debug("AsusBackupUtils", "launchDeleteFileDialog(): " + filePath + " is not deleted");
    }
}
