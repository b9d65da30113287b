/*
 * Handles the vCard menu. Replace (40) opens contact selection with request code 106, and remove
 * (41) clears the working message's vCard attachment by passing 0 and null. The logged page and
 * type are not used for either action. It returns false, so the click is not reported as consumed.
 */
package com.android.mms.ui;

import android.view.MenuItem;

import com.android.mms.util.MmsLog;

class VCardMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final ComposeMessageFragment composeFragment;

    VCardMenuItemListener(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        MmsLog.debug("ComposeMessageFragment", "mVCardContextMenuReplacePage=" + this.composeFragment.contextMenuPage + " mContextMenuReplaceType=" + this.composeFragment.anchorIndex);
        switch (menuItem.getItemId()) {
            case 40:
                ComposeUtils.selectContact(this.composeFragment.getActivity(), 106);
                break;
            case 41:
                this.composeFragment.workingMessage.setVCardAttachment(0, null);
                break;
        }
        return false;
    }
}
