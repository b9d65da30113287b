/*
 * Routes actions requested for a conversation message back onto the compose activity. Each Message
 * carries a MessageItem in obj and a what code that selects open, details, resend, group resend or
 * the item menu. Messages without an item are dropped silently, and unknown codes are only logged.
 * As a Handler, the work runs on the thread of the Looper it was bound to at construction.
 */
package com.android.mms.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class ComposeMessageHandler extends Handler {

    final ComposeMessageActivity activity;

    ComposeMessageHandler(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The cast assumes every sender puts a MessageItem or null in obj; any other type throws
        // ClassCastException here.
        MessageItem messageItem = (MessageItem) message.obj;
        if (messageItem != null) {
            switch (message.what) {
                // item click
                case 1:
                    this.activity.openMessageItem(messageItem);
                    return;
                // message details
                case 2:
                    // The flag is reset on every details request, even when the attachment type
                    // below leads to nothing being shown.
                    this.activity.forceLeavePrivMode = false;
                    // Only attachment types 1, 2, 3 and 6 open the details view; any other type
                    // returns without showing anything.
                    switch (messageItem.mAttachmentType) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                            Uri uri = messageItem.getUri();
                            MessageUtils.showMessageDetails(activity, uri, messageItem.slideshow, activity.getTaskRunner());
                            break;
                        default:
                            break;
                    }
                    return;
                // send again
                case 3:
                    // The third argument is true only for an SMS item in a conversation with more
                    // than one recipient; a null list, a single recipient or a non-SMS item all
                    // pass false. For example, an SMS to three recipients passes true.
                    if (!(activity.getRecipients() == null || activity.getRecipients().size() <= 1 || !messageItem.isSms())) {
                        activity.showMessageDetails(messageItem.messageId, messageItem.type, true);
                        return;
                    }
                    activity.showMessageDetails(messageItem.messageId, messageItem.type, false);
                    return;
                // group resend
                case 4:
                    // The task is kept on the activity in pendingTask and receives the group id
                    // first, then the thread id.
                    activity.pendingTask = new GroupSmsResendTask(activity, R.string.reloading);
                    activity.pendingTask.execute(new Long[]{Long.valueOf(messageItem.groupId), Long.valueOf(messageItem.threadId)});
                    return;
                // message menu
                case 5:
                    activity.showMessageMenu(messageItem);
                    return;
                default:
                    MmsLog.warn("ComposeMessageActivity", "Unknown message: " + message.what);
                    return;
            }
        }
    }
}
