package com.android.mms.ui;

/**
 * Refreshes the composer for the given item. An SMS item only updates the composer. An MMS item
 * first restores attachments, subject and Cc/Bcc, and only when MMS editing is enabled.
 */
class MessageStateRefresher implements Runnable {
    final MessageItem item;
    final ComposeMessageActivity activity;

    MessageStateRefresher(ComposeMessageActivity activity, MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        if ("sms".equals(item.type)) {
            activity.updateComposer(false);
        } else if (activity.mEditMmsEnabled) {
            activity.resetAttachments(false);
            activity.mWorkingMessage.setSubject(item.mSubject, false);
            if (activity.mWorkingMessage.hasSubject()) {
                activity.showSubjectEditor(true);
            }
            if (activity.mWorkingMessage.hasCcRecipients()) {
                activity.mCcBccController.setCcRecipients(activity.mCcEditor, activity.mWorkingMessage.getCcRecipients());
            }
            if (activity.mWorkingMessage.hasBccRecipients()) {
                activity.mCcBccController.setBccRecipients(activity.mBccEditor, activity.mWorkingMessage.getBccRecipients());
            }
            // Runs after subject and Cc/Bcc are restored so the composer reflects them.
            activity.updateComposer(false);
        }
        // An outgoing item with at most one row left in the list is handled as the last message
        // removed.
        if (item.isOutgoing() && activity.mMsgListAdapter.getCount() <= 1) {
            activity.onLastMessageRemoved();
        }
        if (activity.mConversation.getMessageCount() == 0) {
            activity.showEmptyView(true);
            if (activity.mTitleBar != null) {
                activity.mTitleBar.setMenuEnabled(false);
            }
        }
        activity.refreshMenu();
    }
}
