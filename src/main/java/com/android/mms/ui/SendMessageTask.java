/*
 * Sends a quick reply as a single-recipient SMS off the UI thread, then trims the thread's stored
 * messages to the SMS limit. The last constructor argument, the phone id of the current page in
 * QuickReplyDialogFragment, reaches SendMessageBase as its type value.
 */
package com.android.mms.ui;

import com.android.mms.transaction.SendMessageBase;
import com.android.mms.transaction.SendTransaction;
import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MmsLog;

class SendMessageTask implements Runnable {
    final QuickReplyDialogFragment fragment;
    final String number;
    final String text;
    final long threadId;
    final int type;
    SendMessageTask(QuickReplyDialogFragment frag, String num, String txt, long threadId, int mtype) {
        fragment = frag;
        number = num;
        text = txt;
        this.threadId = threadId;
        type = mtype;
    }

    @Override
    public void run() {
        // Implement send function directly.
        SendTransaction sender = new SendMessageBase(
                fragment.getActivity(), new String[] {
                    number
                }, text, threadId, type, false);
        // Any exception from sending or the limit check is logged with the thread id; the limit is
        // applied only after send returns normally.
        try {
            sender.send(threadId);
            MessageDeleteLimit.getSmsInstance().enforceLimit(fragment.getActivity(), threadId);
        } catch (Exception e) {
            MmsLog.error(fragment.TAG, "Failed to send SMS message, threadId=" + threadId, e);
        }
    }
}
