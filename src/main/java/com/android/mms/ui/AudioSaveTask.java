package com.android.mms.ui;

import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

/**
 * Checks off the UI thread that the message a "do it later" reminder points at still exists, and
 * shows the given text when it does not.
 */
class AudioSaveTask implements Runnable {
    final ComposeMessageFragment fragment;
    final Uri uri;
    final int messageId;

    AudioSaveTask(ComposeMessageFragment fragment, Uri uri, int messageId) {
        this.fragment = fragment;
        this.uri = uri;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        boolean exists = false;
        Cursor cursor = fragment.mContentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        if (!exists && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(
                    () -> Toast.makeText(fragment.getActivity(), messageId, Toast.LENGTH_SHORT).show());
        }
    }
}
