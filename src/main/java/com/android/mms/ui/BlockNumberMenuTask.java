/*
 * Adds the add-to-block-list item (id 4) to a conversation's context menu, disabled at first. It
 * then checks off the UI thread whether the first recipient's number is already blocked, and
 * enables the item only for a non-email recipient who isn't blocked. onPreExecute adds the item
 * before the check starts, so onPostExecute normally has an item to find.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.view.ContextMenu;

import com.android.mms.data.ContactList;
import com.android.mms.util.BlockListUtils;
import com.teltario.message.R;

class BlockNumberMenuTask extends AsyncTask<Void, Void, Boolean> {
    final ConversationListContextMenu parent;
    final ContactList contacts;
    final ContextMenu menu;

    BlockNumberMenuTask(
            final ConversationListContextMenu conversationListContextMenu,
            final ContactList recipients, final ContextMenu menu2) {
        this.parent = conversationListContextMenu;
        this.contacts = recipients;
        this.menu = menu2;
    }

    @Override
    protected Boolean doInBackground(final Void... arg0) {
        // Only the first contact is checked. ConversationListContextMenu starts this task only
        // when exactly one recipient is present, so get(0) always has an entry.
        String number = contacts.get(0).getNumber();
        return BlockListUtils.isMessageBlockedByTag(parent.conversationList,
                number);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // A null from findItem means item 4 is missing from the menu, and the enable step is
        // skipped.
        if ((contacts.get(0).isEmail() == false) && (result == false)
                && (menu.findItem(4 /* MENU_ADD_TO_BLOCK_LIST */) != null)) {
            menu.findItem(4 /* MENU_ADD_TO_BLOCK_LIST */).setEnabled(true);
        }
    }

    @Override
    protected void onPreExecute() {
        menu.add(0, 4 /* MENU_ADD_TO_BLOCK_LIST */, 0,
                R.string.menu_add_to_block_list);
        menu.findItem(4 /* MENU_ADD_TO_BLOCK_LIST */).setEnabled(false);
    }

}
