package com.android.mms.ui;

import java.util.HashSet;

/**
 * Moves the selected messages, requeries the list and shows the result on the UI thread.
 */
class RecipientCheckRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final HashSet recipientIds;

    RecipientCheckRunnable(ComposeMessageFragment composeMessageFragment, HashSet hashSet) {
        this.fragment = composeMessageFragment;
        this.recipientIds = hashSet;
    }

    @Override
    public void run() {
        // Mode 2 is used in private mode, 1 otherwise; recipientIds selects what is moved.
        int result = ComposeUtils.moveMessagesToBox(this.fragment.getActivity(), this.fragment.privateMode ? 2 : 1, this.recipientIds, this.fragment.conversation.getThreadId());
        this.fragment.startMsgListQuery(9528);
        this.fragment.getActivity().runOnUiThread(new RecipientCheckResultRunnable(this, result));
    }
}
