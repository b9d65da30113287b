/*
 * Builds the long-press menu for a recipient contact. It offers to view the contact when it exists
 * in the database, or to add it when the activity allows that; otherwise only the name header
 * appears.
 */
package com.android.mms.ui;

import android.view.ContextMenu;
import android.view.View;

import com.android.mms.data.Contact;

class ContactContextMenuCreator
    implements android.view.View.OnCreateContextMenuListener
{

    ContactContextMenuCreator(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        // A null menu info leaves the menu empty; non-null info must be a ContactContextMenuInfo
        // or the cast fails.
        if(contextmenuinfo != null)
        {
            Contact contact = ((ContactContextMenuInfo)contextmenuinfo).contact;
            // One listener bound to this contact serves whichever item is added, id 12 or 13.
            ComposeMenuClickListener composemenuclicklistener = new ComposeMenuClickListener(activity, contact);
            contextmenu.setHeaderTitle(contact.getName());
            if(contact.existsInDatabase())
                contextmenu.add(0, 12, 0, com.teltario.message.R.string.menu_view_contact).setOnMenuItemClickListener(composemenuclicklistener);
            else
            if(activity.canAddToContacts(contact))
                contextmenu.add(0, 13, 0, com.teltario.message.R.string.activity_title_confirm_add_detail).setOnMenuItemClickListener(composemenuclicklistener);
        }
    }

    final ComposeMessageActivity activity;
}
