package com.android.mms.ui;

import com.android.mms.data.ContactList;

/**
 * Refreshes the recipient hint, the title and the recipient display from a single recipient list,
 * so the three stay in step.
 */
class ContactListRefreshTask implements Runnable {
    final ComposeMessageFragment fragment;

    ContactListRefreshTask(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ContactList recipients = null;
        // While the recipient chips are visible, their list is used in place of the fragment's
        // stored recipients.
        if (this.fragment.isRecipientsVisible()) {
            recipients = this.fragment.chipsLayout.getContactList();
        } else {
            recipients = this.fragment.getRecipients();
        }
        this.fragment.updateRecipientHint(recipients);
        this.fragment.updateTitle(recipients);
        this.fragment.showRecipients(recipients);
    }
}
