package com.android.mms.ui;

/**
 * Keeps the newest message in view when one is added, and the menu in step with the list.
 */
class ComposeItemChangeListener implements ItemChangeListener {
    final ComposeMessageActivity activity;

    ComposeItemChangeListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAdded(MessageListAdapter adapter) {
        activity.smoothScrollToEnd(false, 0);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onItemRemoved(MessageListAdapter adapter) {
        activity.invalidateOptionsMenu();
    }
}
