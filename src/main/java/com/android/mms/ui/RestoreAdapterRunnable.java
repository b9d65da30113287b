/*
 * Reassigns the fragment's own listAdapter to the list; DeleteThreadsCallback posts it after a
 * confirmed swipe deletion.
 */
package com.android.mms.ui;

class RestoreAdapterRunnable implements Runnable {
    final DeleteThreadsCallback outer;

    RestoreAdapterRunnable(DeleteThreadsCallback callback) {
        outer = callback;
    }

    @Override
    public void run() {
        outer.fragment.setListAdapter(outer.fragment.listAdapter);
    }
}
