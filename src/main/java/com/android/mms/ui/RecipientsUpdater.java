package com.android.mms.ui;

import com.android.mms.data.ContactList;
import com.android.mms.util.MmsLog;

/**
 * Hands the merged recipients to the working message and refreshes the recipient state; runs on
 * the UI thread.
 */
class RecipientsUpdater implements Runnable {
    final ComposeMessageFragment fragment;
    final ContactList contacts;

    RecipientsUpdater(ComposeMessageFragment fragment, ContactList contacts) {
        this.fragment = fragment;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageFragment", "update recipients: " + contacts.size());
        fragment.workingMessage.setWorkingRecipients(contacts.getNumbers());
        fragment.scheduleTextCounterUpdate();
    }
}
