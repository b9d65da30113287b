/*
 * Does the work step of a backup. It creates the backup folder if it is missing, builds the full
 * path from the folder and name that performMmsBackup2 stored, and writes the collected records
 * through writeMmsBackup. It reads and writes MmsBackupUtils' static fields, so it must run after
 * performMmsBackup2 has set them.
 */
package com.android.mms.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class MmsBackupWriter implements Runnable {
    @Override
    public void run() {
        File folder = new File(MmsBackupUtils.backupFolder);
        if (!folder.exists()) {
            boolean success = folder.mkdirs();
            MmsLog.d(MmsBackupUtils.TAG,
                    "performSmsBackup(): mkdir smsbackup status=" + success);
        } else {
            MmsLog.d(MmsBackupUtils.TAG, "performSmsBackup(): backup folder already existed");
        }

        // performMmsBackup2 reads this path after the loop ends, to hand the file to the media
        // scanner.
        MmsBackupUtils.fullFileName = MmsBackupUtils.backupFolder + "/" + MmsBackupUtils.backupFileName;
        MmsLog.d(MmsBackupUtils.TAG,
                "performMmsBackup(): fullFileName=" + MmsBackupUtils.fullFileName);
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(new FileOutputStream(MmsBackupUtils.fullFileName));
            MmsBackupUtils.writeMmsBackup(os, MmsBackupUtils.mmsRecords, MmsBackupUtils.mContext);
            // try to release memory as much as possible
            MmsBackupUtils.mmsRecords.clear();
            MmsBackupUtils.mmsRecords = null;
            os.close();
        } catch (IOException err) {
            MmsLog.e(MmsBackupUtils.TAG, "new FileOutputStream exception, e=" + err);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeErr) {
                    MmsLog.e(MmsBackupUtils.TAG, "close stream exception, e=" + closeErr);
                }
            }
        }
    }
}
