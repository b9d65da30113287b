/*
 * Pulls a message back into the editor. An SMS is deleted from the provider and its body is copied
 * into the working message. Any other type is loaded as a draft from its URI and replaces the
 * working message. mIsDraftLoaded reports whether the editor now holds the restored content.
 */
package com.android.mms.ui;

import android.content.ContentUris;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.data.WorkingMessage;
import com.android.mms.transaction.TransactionHelper;

class DeleteMessageRunnable
    implements Runnable
{

    DeleteMessageRunnable(ComposeMessageActivity composemessageactivity, MessageItem messageitem)
    {
        activity = composemessageactivity;
        messageItem = messageitem;
    }

    public void run()
    {
        if("sms".equals(messageItem.type))
        {
            // Locking the conversation keeps the count check and the thread reset together against
            // other code that synchronizes on the same object.
            synchronized(activity.conversation)
            {
                // Deleting the last remaining message empties the thread
                if(activity.conversation.getMessageCount() - activity.conversation.getDraftMessageCount() <= 1)
                {
                    // The count is read before the delete, so it still includes this message: with
                    // 3 messages of which 2 are drafts, 3 - 2 = 1 passes the check.
                    activity.conversation.clearThreadId();
                    TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
                }
            }
            Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageItem.messageId);
            SqliteWrapper.delete(activity, activity.mContentResolver, uri, null, null);
            activity.mWorkingMessage.setText(messageItem.mBody);
        } else
        {
            WorkingMessage workingmessage = WorkingMessage.loadDraftUri(activity, messageItem.getUri());
            // A failed draft load leaves mWorkingMessage unchanged and returns before
            // mIsDraftLoaded can be set true.
            if(workingmessage == null)
            {
                activity.mIsDraftLoaded = false;
                return;
            }
            activity.mWorkingMessage = workingmessage;
            // The freshly loaded draft is given the activity's current conversation.
            activity.mWorkingMessage.setConversation(activity.conversation);
        }
        activity.mIsDraftLoaded = true;
    }

    final MessageItem messageItem;
    final ComposeMessageActivity activity;
}
