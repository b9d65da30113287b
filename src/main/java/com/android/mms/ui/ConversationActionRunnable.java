/*
 * Moves one conversation: run puts its thread id in a one-element list and calls
 * ComposeUtils.moveThreads, then posts ConversationActionResultRunnable to the UI thread to report
 * the result.
 */
package com.android.mms.ui;

import java.util.ArrayList;

import com.android.mms.data.Conversation;

class ConversationActionRunnable implements Runnable {
    final ConversationListFragment fragment;
    final Conversation thread;

    ConversationActionRunnable(ConversationListFragment fragment, Conversation conv) {
        this.fragment = fragment;
        thread = conv;
    }

    @Override
    public void run() {
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(thread.getThreadId());
        // Mode 2 is passed in private mode and 1 otherwise.
        int result = ComposeUtils.moveThreads(fragment.getActivity(), fragment.isPrivateMode() ? 
                2 : 1, ids);
        fragment.getActivity().runOnUiThread(new ConversationActionResultRunnable(this, result));
    }
}
