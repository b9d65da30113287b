/*
 * Starts the async deletion of the dialog's thread ids with token 1, using the listener's handler,
 * confirmed flag and includeLocked. When the handler is a ConversationListQueryHandler2, the
 * result reaches its token 1 delete branch.
 */
package com.android.mms.ui;

import com.android.mms.data.Conversation;

class DeleteRunnable2 implements Runnable 
{
    final DeleteConfirmDialogListener dialog;

    DeleteRunnable2(DeleteConfirmDialogListener dialog) 
    {
        this.dialog = dialog;
    }

    @Override
    public void run() 
    {
        // With no context there is no content resolver, so nothing is deleted.
        if (dialog.mContext != null)
        {
            // Asynchronously delete the thread ids
            Conversation.deleteThreadsAsync(dialog.mContext.getContentResolver(),
                dialog.handler, 
                1, 
                dialog.confirmed, 
                dialog.threadIds, 
                dialog.includeLocked);
        }
    }
}
