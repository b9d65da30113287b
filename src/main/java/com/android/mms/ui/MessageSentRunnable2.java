package com.android.mms.ui;

import com.android.mms.util.MmsLog;

/**
 * After a message is sent, calls pickAttachment and then updates the thread id.
 */
class MessageSentRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;

    MessageSentRunnable2(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageFragment", "onMessageSent");
        this.fragment.pickAttachment();
        this.fragment.updateThreadIdIfRunning();
    }
}
