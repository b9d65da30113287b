package com.android.mms.ui;

/**
 * Opens the context menu of the recipients editor; it is registered only for this one opening.
 */
class RecipientsItemListener implements Runnable {
    final ComposeMessageFragment fragment;

    RecipientsItemListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hideSoftInput();
        fragment.registerForContextMenu(fragment.recipientsEditor);
        fragment.getActivity().openContextMenu(fragment.recipientsEditor);
        fragment.unregisterForContextMenu(fragment.recipientsEditor);
    }
}
