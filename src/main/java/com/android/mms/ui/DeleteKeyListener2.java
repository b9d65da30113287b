/*
 * Lets the Delete key remove the selected conversation. On key-down of KEYCODE_DEL it deletes the
 * list's selected thread through the query handler, in the current private mode. All other keys
 * pass through.
 */
package com.android.mms.ui;

import android.view.KeyEvent;
import android.view.View;

class DeleteKeyListener2 implements View.OnKeyListener {
    final ConversationList conversationList;

    DeleteKeyListener2(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
            final long id = conversationList.getListView().getSelectedItemId();
            // An id of zero or below means no row is selected, so nothing is deleted, but the key
            // is still consumed by returning true.
            if (id > 0) {
                ConversationList.deleteThread(id,
                        conversationList.mQueryHandler,
                        conversationList.isPrivateMode());
            }
            return true;
        }
        return false;
    }
}
