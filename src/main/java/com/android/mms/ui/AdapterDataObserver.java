/*
 * Watches the conversation adapter's data and, whether the data changes or is invalidated, asks
 * the owning ConversationListFragment to refresh its list later.
 */
package com.android.mms.ui;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final ConversationListFragment fragment;

    AdapterDataObserver(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        fragment.refreshListLater();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        fragment.refreshListLater();
    }
}
