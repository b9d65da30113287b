/*
 * Starts a new compose screen for a forwarded message. It uses the draft URI, thread id and cancel
 * flag that ForwardMessageTask leaves on the activity, so it must run after that task. An SMS item
 * is forwarded as body text. Any other type passes the saved draft URI and a subject built from
 * the forward prefix.
 */
package com.android.mms.ui;

import android.content.Intent;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class ForwardIntentRunnable implements Runnable {
    final MessageItem item;
    final ComposeMessageActivity activity;

    ForwardIntentRunnable(ComposeMessageActivity activity, MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // ForwardMessageTask sets this flag when it stops the forward; then nothing is started.
        if (activity.mForwardCancelled) {
            MmsLog.debug("ComposeMessageActivity", "Stop forwarding message waiting creation mode");
        } else {
            Intent intent2 = ComposeMessageActivity.createIntent(activity, 0, false);
            intent2.putExtra("exit_on_sent", true);
            intent2.putExtra("forwarded_message", true);
            // A thread id of zero or less is left out of the intent.
            if (activity.mForwardThreadId > 0) {
                intent2.putExtra("thread_id", activity.mForwardThreadId);
            }
            if (item.type.equals("sms")) {
                intent2.putExtra("sms_body", MessageUtils.getMessageBody(MmsApp.getInstance().getApplicationContext(), item));
            } else {
                intent2.putExtra("msg_uri", activity.mForwardDraftUri);
                String subject = activity.getString(R.string.forward_prefix);
                if (item.mSubject != null) {
                    // The subject is the prefix followed directly by the item's subject with no
                    // separator added; a null subject leaves just the prefix.
                    subject += item.mSubject;
                }
                intent2.putExtra("subject", subject);
            }
            // The component is set explicitly to the class MessageUtils reports, replacing any
            // component createIntent set.
            intent2.setClassName(activity, MessageUtils.getComposeActivityClass(activity).getName());
            activity.startActivity(intent2);
        }
    }
}
