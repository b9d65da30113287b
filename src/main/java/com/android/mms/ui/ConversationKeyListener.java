/*
 * Deletes the selected conversation when Delete is pressed in the list: on key-down of KEYCODE_DEL
 * it reads the selected item id and, if the id is positive, starts deletion through the fragment's
 * query handler.
 */
package com.android.mms.ui;

import android.view.KeyEvent;
import android.view.View;

class ConversationKeyListener implements View.OnKeyListener {
    final ConversationListFragment fragment;

    ConversationKeyListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    long id = fragment.getListView().getSelectedItemId();
                    if (id > 0) {
                        ConversationListFragment.startDeleteThread(id, fragment.queryHandler);
                    }
                    // Delete is consumed even when nothing is selected; other keys and key-up
                    // events return false so the list handles them.
                    return true;
            }
        }
        return false;
    }
}
