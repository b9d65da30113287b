/*
 * Callback contract for reporting an item added to or removed from a MessageListAdapter.
 */
package com.android.mms.ui;

public interface ItemChangeListener {
    void onItemAdded(MessageListAdapter adapter);
    void onItemRemoved(MessageListAdapter adapter);
}
