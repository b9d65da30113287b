/*
 * Applies a group type picked from GroupTypeDropdown to the conversation list fragment, then
 * closes the popup.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

import com.teltario.message.R;

class GroupTypeClickListener implements AdapterView.OnItemClickListener {
    final GroupTypeDropdown popup;
    final ConversationListFragment fragment;

    GroupTypeClickListener(GroupTypeDropdown popup, ConversationListFragment fragment) {
        super();
        this.popup = popup;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes groupTypeIds. The private type leaves the current type
        // unchanged and only launches the PIN activity, and only when not already in private mode.
        if(this.popup.fragment.groupTypeIds[position] == R.string.group_type_private) {
            if(!this.popup.fragment.isPrivateMode()) {
                this.popup.fragment.launchPrivatePinActivity();
            }
        }
        else {
            this.popup.fragment.setGroupType(this.popup.fragment.groupTypeIds[position]);
            // Drops any queued message 102 so that only one is pending, then resets the active
            // thread to 0 and marks the list for reload.
            this.popup.fragment.mHandler.removeMessages(102);
            this.popup.fragment.mHandler
                .sendEmptyMessage(102);
            this.popup.fragment.setActiveThread(0L);
            this.popup.fragment.needsReload = true;
        }

        this.popup.dismiss();
    }
}
