/*
 * Adds the email-conversation item (id 6) disabled. It then asks off the UI thread whether the
 * thread is MMS, and enables the item only for a non-MMS thread. ConversationListContextMenu
 * starts this task only for single-recipient threads.
 */
package com.android.mms.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextMenu;

import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class EmailConversationMenuTask extends AsyncTask<Void, Void, Boolean> {
    final ConversationListContextMenu parent;
    final Conversation thread;
    final Context context;
    final ContextMenu menu;

    EmailConversationMenuTask(
            final ConversationListContextMenu conversationListContextMenu,
            final Conversation conv, final Context context2,
            final ContextMenu menu2) {
        this.parent = conversationListContextMenu;
        this.thread = conv;
        this.context = context2;
        this.menu = menu2;
    }

    @Override
    protected Boolean doInBackground(final Void... arg0) {
        // The result is true for an MMS thread, which keeps the item disabled. The log line prints
        // the opposite value, whether sending out is allowed.
        boolean isMms = thread.isConversationTypeMms(context,
                thread.getThreadId());
        MmsLog.debug("ConversationList",
                "enable send out => " + (isMms == false));
        return isMms;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // If findItem returns null, item 6 is missing and nothing is enabled.
        if ((menu.findItem(6 /* MENU_EMAIL_CONVERSATION */) != null)
                && (result == false)) {
            menu.findItem(6 /* MENU_EMAIL_CONVERSATION */).setEnabled(true);
        }
    }

    @Override
    protected void onPreExecute() {
        menu.add(0, 6 /* MENU_EMAIL_CONVERSATION */, 0,
                R.string.menu_email_conversation);
        menu.findItem(6 /* MENU_EMAIL_CONVERSATION */).setEnabled(false);
    }
}
