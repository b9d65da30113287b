/*
 * Runnable that hands its captured contact list to the activity's refreshRecipients, tagged
 * "initRecipientsEditor", each time it runs.
 */
package com.android.mms.ui;

import com.android.mms.data.ContactList;

class InitRecipientsRunnable implements Runnable {
    final ContactList contacts;
    final ComposeMessageActivity activity;

    InitRecipientsRunnable(ComposeMessageActivity activity, ContactList contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        activity.refreshRecipients(this.contacts, false, "initRecipientsEditor");
    }
}
