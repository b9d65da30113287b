package com.android.mms.util;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;

import com.android.mms.transaction.SmsReceiverService;

import java.util.HashSet;

/**
 * Restores a backup file. While it runs, SmsReceiverService holds back the messages that arrive;
 * they are handed to it again afterwards.
 */
class RestoreTask implements Runnable {
    /** Read by RestoreFailureTask once the task has run. */
    static boolean sSucceeded;

    final ContextWrapper context;
    final String fileName;
    final Handler handler;
    final int threadId;
    final int type;
    final boolean deleteLocked;

    RestoreTask(ContextWrapper context, String fileName, Handler handler, int threadId, int type,
            boolean deleteLocked) {
        this.context = context;
        this.fileName = fileName;
        this.handler = handler;
        this.threadId = threadId;
        this.type = type;
        this.deleteLocked = deleteLocked;
    }

    @Override
    public void run() {
        SmsReceiverService.isRestoringMessages = true;
        try {
            sSucceeded = BackupUtils.restoreMessages(context, fileName, handler, threadId, type,
                    deleteLocked);
        } finally {
            SmsReceiverService.isRestoringMessages = false;
        }
        HashSet<Intent> pending = SmsReceiverService.pendingReceivedMessages;
        if (pending != null) {
            for (Intent intent : pending) {
                context.startService(intent);
            }
            pending.clear();
        }
    }
}
