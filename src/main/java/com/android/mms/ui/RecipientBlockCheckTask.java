/*
 * Checks in the background whether the first recipient's number is blocked by tag, and enables
 * menu item 115 only when it is not blocked.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.view.Menu;

import com.android.mms.MmsApp;
import com.android.mms.data.ContactList;
import com.android.mms.util.BlockListUtils;

class RecipientBlockCheckTask extends AsyncTask<Void, Void, Boolean> {
    final ContactList contacts;
    final ComposeMessageFragment fragment;
    final Menu menu;

    RecipientBlockCheckTask(ComposeMessageFragment composeMessageFragment, ContactList contactList, Menu menu) {
        this.fragment = composeMessageFragment;
        this.contacts = contactList;
        this.menu = menu;
    }

    @Override
    protected Boolean doInBackground(Void... voidArr) {
        // Only the first contact is checked, so the list must not be empty.
        return BlockListUtils.isMessageBlockedByTag(MmsApp.getInstance().getApplicationContext(),
                this.contacts.get(0).getNumber());
    }

    @Override
    protected void onPreExecute() {
        // The item is disabled before the check only until a previous run has found an unblocked
        // recipient and set dirty.
        if (!this.fragment.dirty) {
            this.menu.findItem(115).setEnabled(false);
        }
    }

    @Override
    protected void onPostExecute(Boolean blocked) {
        // A blocked result leaves the item as it was.
        if (this.menu.findItem(115) != null && !blocked) {
            this.menu.findItem(115).setEnabled(true);
            this.fragment.dirty = true;
        }
    }
}
