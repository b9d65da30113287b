/*
 * Background task that passes the owning listener's context, the cache directory and the generated
 * file name to BackupUtils.deleteBackupFile, with no handler.
 */
package com.android.mms.util;

class BackupRunnable implements Runnable {
    final BackupOptionListener owner;
    final String cacheDir;
    final String backupPath;

    BackupRunnable(BackupOptionListener owner, String cacheDir, String backupPath) {
        this.owner = owner;
        this.cacheDir = cacheDir;
        this.backupPath = backupPath;
    }

    @Override // java.lang.Runnable
    public void run() {
        BackupUtils.deleteBackupFile(owner.context, cacheDir, backupPath, null);
    }
}
