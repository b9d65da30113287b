/*
 * Handles the vCalendar menu. Replace (40) opens the vCalendar picker with request code 107, and
 * remove (41) clears the working message's vCalendar attachment by passing 0 and null. The logged
 * page and type are not used for either action. It returns false, so the click is not reported as
 * consumed.
 */
package com.android.mms.ui;

import android.view.MenuItem;

import com.android.mms.util.MmsLog;

class VCalendarMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final ComposeMessageFragment composeFragment;

    VCalendarMenuItemListener(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        MmsLog.debug("ComposeMessageFragment", "mVCalendarContextMenuReplacePage=" + this.composeFragment.contextMenuPage + " mContextMenuReplaceType=" + this.composeFragment.anchorIndex);
        switch (menuItem.getItemId()) {
            case 40:
                ComposeUtils.pickVCalendar(this.composeFragment.getActivity(), 107);
                break;
            case 41:
                this.composeFragment.workingMessage.setVCalendarAttachment(0, null);
                break;
        }
        return false;
    }
}
