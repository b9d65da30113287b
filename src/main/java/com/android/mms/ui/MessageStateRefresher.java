package com.android.mms.ui;

/**
 * Puts the message that DeleteMessageRunnable loaded into the composer. An MMS item first
 * restores its subject, and only while the screen may edit.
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
            activity.drawBottomPanel();
        } else if (activity.editable) {
            activity.mWorkingMessage.setSubject(item.mSubject, false);
            if (activity.mWorkingMessage.hasSubject()) {
                activity.showSubjectEditor(true);
            }
            // Runs after the subject is restored so the composer reflects it.
            activity.prepareComposerLayout(false);
        }
        // An outgoing item with at most one row left in the list lets the user edit the
        // recipients again.
        if (item.isOutgoing() && activity.messageListAdapter.getCount() <= 1) {
            activity.initRecipientsEditor();
        }
        activity.invalidateOptionsMenu();
    }
}
