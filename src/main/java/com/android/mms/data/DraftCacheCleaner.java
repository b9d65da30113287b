/*
 * Deletes the draft folder under the app's external cache directory, printing and swallowing any
 * exception so the caller's thread is not disturbed.
 */
package com.android.mms.data;

import com.android.mms.MmsApp;

import java.io.File;

class DraftCacheCleaner implements Runnable {
    final WorkingMessagePad pad;

    @Override
    public void run() {
        try {
            // The path is the external cache dir followed by "/draft/".
            WorkingMessage.deleteDirectory(new File((new StringBuilder()).append(MmsApp.getInstance().getExternalCacheDir()).append("/draft/").toString()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    DraftCacheCleaner(WorkingMessagePad workingMessagePad) {
        pad = workingMessagePad;
    }
}
