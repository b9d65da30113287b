/*
 * Signals that a backup has finished. It sends a what=1 message when a progress handler was
 * supplied, and otherwise posts a backup-complete notification for the stored folder and file.
 */
package com.android.mms.util;

import android.os.Message;

import com.android.mms.ui.MessageUtils;

final class BackupDoneNotifier implements Runnable {
    @Override
    public void run() {
        if (MmsBackupUtils.progressHandler != null) {
            // Drops any finish message still pending, so only one is queued.
            MmsBackupUtils.progressHandler.removeMessages(1);
            Message finishMsg = MmsBackupUtils.progressHandler.obtainMessage(1);
            MmsBackupUtils.progressHandler.sendMessage(finishMsg);
        } else {
            MessageUtils.notifyBackupComplete(MmsBackupUtils.mContext, MmsBackupUtils.backupFolder,
                    MmsBackupUtils.backupFileName, "[MMS BACKUP] ", "");
        }
    }
}
