/*
 * Handles messages posted for the settings screen, chosen by their what code. Code 0 refreshes the
 * busy state manager, code 1 shows the backup-success message, and code 4 is only logged.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.util.BackupUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

class SettingsMessageHandler extends Handler {
    final MessagingPreferenceActivity activity;

    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread with a Looper,
     * and messages are handled on that thread.
     */
    SettingsMessageHandler(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other code, including 2 and 3, is ignored without a log entry.
        switch (msg.what) {
            case 0: {
                MmsLog.debug("MessagingPreferenceActivity", "EVENT_UPDATE_DRAFT_CACHE");
                BusyStateManager.getInstance().refresh();
                break;
            }
            case 1: {
                MmsLog.debug("MessagingPreferenceActivity", "EVENT_SMS_BACKUP_SUCCESS");
                BackupUtils.showBackupSuccess(activity);
                break;
            }
            case 4:
                MmsLog.debug("MessagingPreferenceActivity", "EVENT_SMS_RESTORE_SUCCESS");
                break;
        }
    }
}
