package com.android.mms.ui;

import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;

/**
 * Shows the merged recipient list as chips; the grid skips contacts it already holds.
 */
class RecipientsUpdateRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final String from;

    RecipientsUpdateRunnable(ComposeMessageActivity activity, String from) {
        this.activity = activity;
        this.from = from;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageActivity", from + " update recipient chips");
        for (Contact contact : activity.pickedContacts) {
            activity.recipientsGrid.addContact(contact);
        }
        activity.postDelayedRefresh();
    }
}
