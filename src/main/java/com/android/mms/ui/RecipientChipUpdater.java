package com.android.mms.ui;

import com.android.mms.data.Contact;

/**
 * Puts the updated contact into the recipient chips.
 */
class RecipientChipUpdater implements Runnable {
    final ComposeMessageActivity activity;
    final Contact contact;

    RecipientChipUpdater(ComposeMessageActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        activity.recipientsGrid.addContact(contact);
    }
}
