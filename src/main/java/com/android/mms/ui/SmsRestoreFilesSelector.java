package com.android.mms.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.mms.util.BackupUtils;
import com.teltario.message.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the backup files of one mode (extra MODE) found in the backup folders. A tap restores the
 * file, a long press offers to delete it. Started by the action com.teltario.message.sms.RESTORE.
 */
public class SmsRestoreFilesSelector extends BaseActivity {
    SimpleAdapter mAdapter;
    int mMode;
    final Handler handler = new RestoreHandler(this);
    private ProgressDialogController mProgressController;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = getIntent().getIntExtra("MODE", BackupUtils.SMS_BACKUP_MODE);
        BackupUtils.setMode(mMode);
        setTitle(R.string.menu_restore_sms);
        mListView = new ListView(this);
        mListView.setOnItemClickListener(new RestoreItemClickListener(this));
        mListView.setOnItemLongClickListener(new SmsRestoreFileLongClickListener(this));
        setContentView(mListView);
        reloadFiles();
    }

    ProgressDialogController getRestoreOptions() {
        if (mProgressController == null) {
            mProgressController = new ProgressDialogController(this);
        }
        return mProgressController;
    }

    // Rows carry the file name without the mode's extension, and its folder relative to storage.
    void reloadFiles() {
        ArrayList<File> files = new ArrayList<File>();
        for (String dir : BackupUtils.backupDirs) {
            BackupUtils.collectBackupFiles(dir, files);
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        String extension = BackupUtils.appendBackupExtension("");
        for (File file : files) {
            HashMap<String, String> row = new HashMap<String, String>();
            String name = file.getName();
            row.put("name", name.endsWith(extension) ? name.substring(0, name.length() - extension.length()) : name);
            row.put("path", BackupUtils.getRelativePath(file));
            rows.add(row);
        }
        mAdapter = new SimpleAdapter(this, rows, R.layout.sms_restore_file_item,
                new String[] { "name", "path" }, new int[] { R.id.name, R.id.path });
        mListView.setAdapter(mAdapter);
    }
}
