/*
 * Deferred action that tells the message list adapter its data changed, so the list re-binds its
 * rows.
 */
package com.android.mms.ui;

class RefreshAdapterRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    RefreshAdapterRunnable(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        this.fragment.messageListAdapter.notifyDataSetChanged();
    }
}
