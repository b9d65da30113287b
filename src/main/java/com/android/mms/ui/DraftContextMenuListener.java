/*
 * Builds the context menu for a draft row with fewer items than ConversationListContextMenu: a
 * recipient title, contact items for a single recipient, and delete while private mode is active.
 * It has no swipe check and starts no background tasks.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.teltario.message.R;

class DraftContextMenuListener implements View.OnCreateContextMenuListener {
    final ConversationList conversationList;

    DraftContextMenuListener(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final Cursor cursor = (Cursor) conversationList.mListAdapter
                .getItem(info.position);
        // No cursor, or a cursor before the first row, leaves the menu empty.
        if ((cursor == null) || (cursor.getPosition() < 0)) {
            return;
        }
        final Conversation conv = Conversation.fromCursor(
                conversationList.getActivity(), cursor,
                conversationList.isPrivateMode());
        ContactList recipients = conv.getRecipients();
        // With no recipients the draft title is used. Otherwise the names are joined with commas.
        if (recipients.size() == 0) {
            menu.setHeaderTitle(R.string.has_draft);
        } else {
            menu.setHeaderTitle(recipients.formatNames(",",
                    conversationList.isPrivateMode()));
        }
        if (recipients.size() == 1) {
            // Unlike the conversation menu, this one also offers View contact to a saved email
            // recipient.
            if (recipients.get(0).existsInDatabase()) {
                menu.add(0, 2 /* MENU_VIEW_CONTACT */, 0,
                        R.string.menu_view_contact);
            } else {
                // The add item names the contacts app when getContactsAppLabel returns a label,
                // and uses the generic text when it returns null.
                String addContactPackage = ComposeUtils
                        .getContactsAppLabel(conversationList.getActivity());
                if (addContactPackage != null) {
                    menu.add(0, 3 /* MENU_ADD_TO_CONTACTS */, 0,
                            conversationList.getString(
                                    R.string.menu_add_to_contacts_from_package,
                                    addContactPackage));
                } else {
                    menu.add(0, 3 /* MENU_ADD_TO_CONTACTS */, 0,
                            R.string.menu_add_to_contacts);
                }
            }
        }
        // Delete is added last, and only while mPrivateModeActive is set.
        if (conversationList.mPrivateModeActive) {
            menu.add(0, 0 /* MENU_DELETE_THREAD */, 0, R.string.menu_delete);
        }
    }
}
