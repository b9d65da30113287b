package com.android.mms.ui;

/**
 * Rebuilds the menu and the send button after the draft changed.
 */
class RefreshTask implements Runnable {
    final ComposeMessageFragment fragment;

    RefreshTask(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
        fragment.updateSendButtonState();
    }
}
