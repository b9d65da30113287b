/*
 * On a long press of a backup file row, rebuilds the full file name by adding the backup extension
 * to the row's name text. It reads the directory from the row's path text, hands both to the
 * delete-file dialog helper and reloads the file list.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.mms.util.BackupUtils;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class SmsRestoreFileLongClickListener implements AdapterView.OnItemLongClickListener {
    SmsRestoreFileLongClickListener(SmsRestoreFilesSelector selector) {
        this.selector = selector;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView pathView = (TextView) view.findViewById(R.id.path);
        String fileName = nameView.getText().toString();
        String fullFileName = BackupUtils.appendBackupExtension(fileName);
        String path = pathView.getText().toString();
        
        MmsLog.debug("SmsRestoreFilesSelector",
                "launchSmsRestoreFilesDialog(): onItemLongClick() for position " + position 
                + ", id " + id + " => " + fullFileName
                );
        BackupUtils.launchDeleteFileDialog2(selector, path, fullFileName, selector.handler);
        // The reload runs as soon as the dialog call returns, not after any user choice; later
        // results go through the selector's own handler passed above.
        selector.reloadFiles(); 
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    final SmsRestoreFilesSelector selector;
}
