/*
 * Refreshes the action bar title and the recipient hint from one recipient list, so both always
 * agree. While the recipients editor is visible, its in-progress list is used; otherwise the
 * activity's recipients are used.
 */
package com.android.mms.ui;

import com.android.mms.data.ContactList;

class ContactListRefreshRunnable
    implements Runnable
{

    ContactListRefreshRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        ContactList contactlist;
        if(activity.isRecipientsEditorVisible())
            contactlist = activity.recipientsGrid.getContactList();
        else
            contactlist = activity.getRecipients();
        activity.updateActionBarTitle(contactlist);
        activity.updateRecipientHint(contactlist);
    }

    final ComposeMessageActivity activity;
}
