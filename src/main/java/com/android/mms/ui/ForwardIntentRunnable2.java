/*
 * Opens a new compose thread that forwards a message, unless the fragment has flagged it as
 * locked. An SMS forward carries the body text. An MMS forward carries the draft URI prepared
 * earlier in pendingUri and a prefixed subject.
 */
package com.android.mms.ui;

import android.content.Intent;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class ForwardIntentRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;
    final MessageItem item;

    ForwardIntentRunnable2(ComposeMessageFragment fragment, MessageItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.fragment.isMessageLocked) {
            MmsLog.debug("ComposeMessageFragment", "Stop forwarding message waiting creation mode");
            return;
        }
        Intent newIntent = new Intent();
        newIntent.putExtra("exit_on_sent", true);
        newIntent.putExtra("forwarded_message", true);
        // pendingMessageId is passed on only when it is positive, so a zero thread id leaves the
        // new intent without one.
        if (this.fragment.pendingMessageId > 0) {
            newIntent.putExtra("thread_id" ,this.fragment.pendingMessageId);
        }
        if (this.item.type.equals("sms")) {
            newIntent.putExtra("sms_body", ComposeUtils.getMessageBody(MmsApp.getInstance().getApplicationContext(), this.item));
        } else {
            newIntent.putExtra("msg_uri", this.fragment.pendingUri);
            String forwardSubject = this.fragment.getString(R.string.forward_prefix);
            // A null subject yields just the prefix.
            if (this.item.mSubject != null) {
                forwardSubject = forwardSubject + this.item.mSubject;
            }
            newIntent.putExtra("subject", forwardSubject);
        }
        this.fragment.openThread(0, newIntent);
    }
}
