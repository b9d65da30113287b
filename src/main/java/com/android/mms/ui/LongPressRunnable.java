package com.android.mms.ui;

import com.android.mms.util.MmsLog;

/**
 * Sets the long-press flag only if no move past the slop happened since DOWN.
 */
class LongPressRunnable implements Runnable {
    final ListTouchListener mOwner;

    LongPressRunnable(ListTouchListener owner) {
        mOwner = owner;
    }

    @Override
    public void run() {
        if (!mOwner.mHasMoved){
            MmsLog.debug(TAG, "Long press!");
            mOwner.mIsLongClick = true;
        }
    }


    private static final String TAG = "ConversationList";
}
