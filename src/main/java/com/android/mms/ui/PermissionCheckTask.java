package com.android.mms.ui;

import com.android.mms.MmsApp;

/**
 * Runs TemplateStore.init with the application instance. Any exception is printed and swallowed,
 * so a failure does not end the thread the task runs on.
 */
class PermissionCheckTask implements Runnable {
    final PermissionCheckActivity activity;
    PermissionCheckTask(PermissionCheckActivity activity) {
        this.activity = activity;
    }
    public void run() {
        try {
            TemplateStore.init(MmsApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
