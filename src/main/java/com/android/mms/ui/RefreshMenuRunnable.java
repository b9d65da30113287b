/*
 * After the search action collapses, re-queues message 102 on the fragment's handler and redraws
 * the options menu.
 */
package com.android.mms.ui;

import android.app.Activity;

class RefreshMenuRunnable implements Runnable {
    final SearchActionListener owner;

    RefreshMenuRunnable(SearchActionListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.mHandler.removeMessages(102);
        this.owner.fragment.mHandler.sendEmptyMessage(102);
        Activity activity = this.owner.fragment.getActivity();
        // Null when the fragment is no longer attached by the time this runs.
        if(activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
