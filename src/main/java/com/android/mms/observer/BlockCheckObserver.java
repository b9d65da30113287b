/*
 * Starts a new BlockedMessageCheckTask for every change notification, so the newest MMS is
 * rechecked against the block rules each time.
 */
package com.android.mms.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

public class BlockCheckObserver extends ContentObserver {
    Context mContext;

    public BlockCheckObserver(Context context) {
        super(null);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        BlockedMessageCheckTask blockedMessageCheckTask = new BlockedMessageCheckTask(this);
        blockedMessageCheckTask.execute();
    }
}
