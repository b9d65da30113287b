package com.android.mms.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts folders, to be searched too, and the backup files of the current mode.
 */
class BackupFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return new File(dir, name).isDirectory() || BackupUtils.isBackupFileName(name);
    }
}
