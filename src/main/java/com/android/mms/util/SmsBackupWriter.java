/*
 * Writes the pending SMS backup data to backupDirectory/backupFileName, creating the directory
 * first if it is absent, and records the full path in SmsBackupUtils.backupFilePath.
 */
package com.android.mms.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SmsBackupWriter implements Runnable {
    @Override
    public void run() {
        File backupDir = new File(SmsBackupUtils.backupDirectory);
        if (!backupDir.exists()) {
            // A failed mkdirs is only logged; opening the stream below then throws, and that
            // IOException is logged.
            boolean created = backupDir.mkdirs();
            MmsLog.debug("SmsBackupUtils", "performSmsBackup(): mkdir smsbackup status=" + created);
        } else {
            MmsLog.debug("SmsBackupUtils", "performSmsBackup(): backup folder already existed");
        }
        SmsBackupUtils.backupFilePath = SmsBackupUtils.backupDirectory + "/" + SmsBackupUtils.backupFileName;
        MmsLog.debug("SmsBackupUtils", "performSmsBackup(): fullFileName=" + SmsBackupUtils.backupFilePath);
        try {
            DataOutputStream stream = new DataOutputStream(new FileOutputStream(SmsBackupUtils.backupFilePath));
            try {
                SmsBackupUtils.writeBackupData(stream, SmsBackupUtils.backupData);
                // Cleared only after a successful write; SmsBackupNotifier treats a non-null
                // backupData as failure and reports nothing.
                SmsBackupUtils.backupData = null;
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            MmsLog.error("SmsBackupUtils", "new FileOutputStream exception, e=" + e);
        }
    }
}
