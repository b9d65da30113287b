/*
 * Watches a path with the given mask and, when the file is opened, sends message 0 to the
 * activity's handler, which VCardDetailHandler handles by finishing.
 */
package com.android.mms.ui;

import android.os.FileObserver;

import com.android.mms.util.MmsLog;

class VCardFileObserver extends FileObserver {
    final VCardDetailActivity activity;
    public VCardFileObserver(VCardDetailActivity a, String path, int mask) {
        super(path, mask);
        activity = a;
    }

    @Override
    public void onEvent(int event, String path) {
        MmsLog.v("VCardDetailActivity","onEvent: " + event);
        switch (event) {
            // onEvent runs on FileObserver's own thread, so the activity is reached through its
            // handler.
            case FileObserver.OPEN:
            activity.mHandler.sendEmptyMessage(0);
        }
    }

}
