package com.android.mms.ui;

import com.android.mms.util.MmsLog;

/**
 * When a send starts or ends, calls pickAttachment and then updates the thread id; when it ended,
 * first resets the message, as the phone's compose does.
 */
class MessageSentRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;
    final boolean sending;

    MessageSentRunnable2(ComposeMessageFragment fragment, boolean sending) {
        this.fragment = fragment;
        this.sending = sending;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageFragment", "onMessageSent");
        if (!sending)
            this.fragment.resetMessage();
        this.fragment.pickAttachment();
        this.fragment.updateThreadIdIfRunning();
    }
}
