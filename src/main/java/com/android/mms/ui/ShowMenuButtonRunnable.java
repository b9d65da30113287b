/*
 * Opens the options popup anchored on the action bar's menu button. It does nothing when the
 * action bar view or the button is absent.
 */
package com.android.mms.ui;

import android.view.View;

import com.teltario.message.R;

class ShowMenuButtonRunnable implements Runnable {
    final ConversationList conversationList;

    ShowMenuButtonRunnable(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void run() {
        if (conversationList.mActionBarView != null) {
            View v = conversationList.mActionBarView
                    .findViewById(R.id.menu_button);
            if (v != null) {
                conversationList.showOptionsPopup(v);
            }
        }
    }
}
