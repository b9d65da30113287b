/*
 * Debounces adapter changes: each change cancels any pending 102 query message and schedules a new
 * one 150 ms later, so a burst of changes yields one query.
 */
package com.android.mms.ui;

class ConversationUpdateListener implements AdapterChangeListener {
    final ConversationListFragment fragment;

    ConversationUpdateListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdapterChanged(ConversationListAdapter adapter) {
        fragment.mHandler.removeMessages(102);
        fragment.mHandler.sendEmptyMessageDelayed(102, 150L);
    }
}
