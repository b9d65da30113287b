/*
 * Content observer that reloads the fragment's SIM message list when the ICC content URI reports a
 * change, unless the fragment is in the refresh state.
 */
package com.android.mms.ui;

import android.database.ContentObserver;
import android.os.Handler;

class IccChangeObserver extends ContentObserver {

    final ManageSimMessagesFragment mFragment;

    IccChangeObserver(ManageSimMessagesFragment fragment, Handler handler) {
        super(handler);
        mFragment = fragment;
    }

    /**
     * Callbacks arrive on the handler given to the constructor.
     */
    @Override
    public void onChange(boolean selfChange) {
        if (mFragment.mState != ManageSimMessagesFragment.STATE_REFRESH) {
            mFragment.refreshMessageList();
        }
    }
}
