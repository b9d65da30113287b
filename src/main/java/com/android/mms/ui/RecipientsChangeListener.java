package com.android.mms.ui;

/**
 * Follows the message list: a new message scrolls it to the end, and the menu is rebuilt.
 */
class RecipientsChangeListener implements ItemChangeListener {
    final ComposeMessageFragment fragment;

    RecipientsChangeListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemAdded(MessageListAdapter adapter) {
        fragment.smoothScrollToEnd(false, 0);
        fragment.getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemRemoved(MessageListAdapter adapter) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
