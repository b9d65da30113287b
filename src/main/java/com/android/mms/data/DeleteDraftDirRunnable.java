/*
 * Deletes the draft directory under the application's external cache directory and logs whether
 * deletion succeeded. Any exception is caught and printed, so the running thread does not die from
 * it.
 */
package com.android.mms.data;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

import java.io.File;

class DeleteDraftDirRunnable implements Runnable {
    final WorkingMessage workingMessage;

    DeleteDraftDirRunnable(WorkingMessage message) {
        workingMessage = message;
    }

    @Override
    public void run() {
        try {
            // The path is built by concatenation, giving the external cache directory followed by
            // /draft/.
            File file = new File(MmsApp.getInstance().getExternalCacheDir() + "/" + "draft/");
            boolean ret = WorkingMessage.deleteDirectory(file);
            MmsLog.debug("WorkingMessage", "deleteDirectory result = " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
