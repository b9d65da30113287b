package com.android.mms.util;

import android.os.Message;

import com.android.mms.ui.MessageUtils;

/**
 * Sends through the progress handler when one is set, otherwise reports the result directly. A
 * write that failed leaves backupData set, and then nothing is reported.
 */
final class SmsBackupNotifier implements Runnable {
    @Override
    public void run() {
        if (SmsBackupUtils.backupData != null) {
            return;
        }
        if (SmsBackupUtils.progressHandler != null) {
            // Removing pending what=1 messages first leaves only this one queued.
            SmsBackupUtils.progressHandler.removeMessages(1);
            Message message = SmsBackupUtils.progressHandler.obtainMessage(1);
            SmsBackupUtils.progressHandler.sendMessage(message);
        } else {
            MessageUtils.notifyBackupComplete(SmsBackupUtils.sContext, SmsBackupUtils.backupDirectory, SmsBackupUtils.backupFileName, "[SMS BACKUP] ", "");
        }
    }
}
