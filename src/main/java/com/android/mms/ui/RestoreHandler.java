/*
 * Receives messages for the restore file selector on the looper of the thread that created it;
 * code 3 reloads the file list after a backup file is removed, code 0 refreshes BusyStateManager,
 * and other codes are ignored.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

class RestoreHandler extends Handler {
    final SmsRestoreFilesSelector selector;

    RestoreHandler(SmsRestoreFilesSelector _this){
        this.selector = _this;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                MmsLog.debug("SmsRestoreFilesSelector", "EVENT_REMOVE_BACKUP_FILE_SUCCESS");
                selector.reloadFiles();
                break;
            case 0:
                MmsLog.debug("SmsRestoreFilesSelector", "EVENT_UPDATE_DRAFT_CACHE");
                BusyStateManager.getInstance().refresh();
                break;
        }
        
    }
}
