package com.android.mms.ui;

import com.android.mms.data.ContactList;

/**
 * Builds the recipient chips for the contacts the conversation already has; runs on its own
 * thread.
 */
class ContactLoader implements Runnable {
    final ComposeMessageFragment fragment;
    final ContactList contacts;

    ContactLoader(ComposeMessageFragment fragment, ContactList contacts) {
        this.fragment = fragment;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        fragment.populateRecipients(contacts, false, "initRecipientsEditor");
    }
}
