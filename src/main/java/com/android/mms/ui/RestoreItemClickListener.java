/*
 * Handles a tap on a backup file in SmsRestoreFilesSelector: reads the tapped row's path and name,
 * resolves them to one file, copies the selector's mode into BackupUtils and opens the restore
 * settings dialog.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

import com.android.mms.util.BackupUtils;
import com.android.mms.util.MmsLog;

import java.util.HashMap;

class RestoreItemClickListener implements AdapterView.OnItemClickListener {
    final SmsRestoreFilesSelector selector;

    RestoreItemClickListener(SmsRestoreFilesSelector _this){
        this.selector = _this;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        MmsLog.debug("SmsRestoreFilesSelector", "onItemClick position=" + position + " id=" + id);

        if (selector.mAdapter != null) {
            // Each adapter row is a string map holding "path" and "name"; a null row ignores the
            // tap.
            final HashMap<String, String> selectedItem = (HashMap<String, String>) selector.mAdapter.getItem(position);
            if (selectedItem != null) {
                String selectedFilePath = selectedItem.get("path");
                String selectedFileName = selectedItem.get("name");
                selectedFilePath = BackupUtils.resolveBackupFile(selectedFilePath, selectedFileName);

                MmsLog.debug("SmsRestoreFilesSelector", "launchSmsRestoreFilesDialog(): onItemClick() for position " + position + " => " + selectedFilePath);

                // Only modes 0, 1 and 2 are copied; any other value leaves whatever mode
                // BackupUtils already holds.
                switch (selector.mMode) {
                case 0:
                    BackupUtils.setMode(0);
                    break;
                case 1:
                    BackupUtils.setMode(1);
                    break;
                case 2:
                    BackupUtils.setMode(2);
                    break;
                    
                }
                // The selector's handler is passed along with its restore options as read at tap
                // time.
                BackupUtils.launchRestoreSettingsDialog(selector,
                        selectedFilePath, selector.handler, selector.getRestoreOptions(), false);
            }
        } else {
            // A tap before the adapter exists is only logged.
            MmsLog.warn("SmsRestoreFilesSelector", "mAdapter was null");
        }
    }
}
