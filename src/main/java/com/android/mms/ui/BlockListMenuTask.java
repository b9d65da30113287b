/*
 * Adds a block-list option to a menu and enables it asynchronously. onPreExecute adds item 9 on
 * the UI thread, doInBackground checks off the UI thread whether the first contact's number is
 * blocked, and onPostExecute enables the item when it is not. The activity's mBlockMenuEnabled
 * flag carries the enabled state into the next menu build.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.view.Menu;

import com.android.mms.MmsApp;
import com.android.mms.data.ContactList;
import com.android.mms.util.BlockListUtils;

class BlockListMenuTask extends AsyncTask<Void, Void, Boolean>
{

    BlockListMenuTask(ComposeMessageActivity composemessageactivity, ContactList contactlist, Menu menu1)
    {
        super();
        activity = composemessageactivity;
        contacts = contactlist;
        menu = menu1;
    }

    protected Boolean doInBackground(Void... avoid)
    {
        // Only the first contact is checked, so the list must hold at least one contact.
        return Boolean.valueOf(BlockListUtils.isMessageBlockedByTag(MmsApp.getInstance().getApplicationContext(), contacts.get(0).getNumber()));
    }

    protected void onPostExecute(Boolean boolean1)
    {
        // Enable the block list item only when the first recipient is not blocked yet
        if(menu.findItem(9) != null && !boolean1.booleanValue())
        {
            menu.findItem(9).setEnabled(true);
            activity.mBlockMenuEnabled = true;
        }
    }

    protected void onPreExecute()
    {
        menu.add(0, 9, 0, com.teltario.message.R.string.menu_add_to_block_list);
        // The item starts disabled until the background check finishes, unless an earlier run
        // already set the flag.
        if(!activity.mBlockMenuEnabled)
            menu.findItem(9).setEnabled(false);
    }

    final ComposeMessageActivity activity;
    final ContactList contacts;
    final Menu menu;
}
