package com.android.mms.ui;

/**
 * Reloads the list when the thread's messages change (one comes or goes, or is locked), keeps the
 * newest message in view and the menu in step with the list.
 */
class ComposeItemChangeListener implements ItemChangeListener {
    final ComposeMessageActivity activity;

    ComposeItemChangeListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAdded(MessageListAdapter adapter) {
        activity.startMsgListQuery(9527);
        activity.smoothScrollToEnd(false, 0);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onItemRemoved(MessageListAdapter adapter) {
        activity.invalidateOptionsMenu();
    }
}
