/*
 * Deferred action that adds one contact to the fragment's recipient chips layout when it runs.
 */
package com.android.mms.ui;

import com.android.mms.data.Contact;

class AddRecipientRunnable implements Runnable {
    final Contact contact;
    final ComposeMessageFragment fragment;

    AddRecipientRunnable(ComposeMessageFragment composeMessageFragment, Contact contact2) {
        this.fragment = composeMessageFragment;
        this.contact = contact2;
    }

    @Override
    public void run() {
        this.fragment.chipsLayout.addContact(this.contact);
    }
}
