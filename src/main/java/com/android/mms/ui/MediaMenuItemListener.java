/*
 * Handles the view (39), replace (40) and remove (41) items of the media context menu. It acts on
 * the page and media type recorded in contextMenuPage and anchorIndex, and does nothing when
 * either of them is -1. It returns false in every case, so the click is not reported as consumed.
 */
package com.android.mms.ui;

import android.view.MenuItem;

import com.android.mms.util.MmsLog;

class MediaMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final ComposeMessageFragment composeFragment;

    MediaMenuItemListener(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!(this.composeFragment.contextMenuPage == -1 || this.composeFragment.anchorIndex == -1)) {
            MmsLog.debug("ComposeMessageFragment", "mContextMenuReplacePage=" + this.composeFragment.contextMenuPage + " mContextMenuReplaceType=" + this.composeFragment.anchorIndex);
            switch (menuItem.getItemId()) {
                case 39:
                    // View opens the composer's current media through ComposeUtils.viewMedia; it
                    // does not use the recorded page.
                    ComposeUtils.viewMedia(this.composeFragment.getActivity(), this.composeFragment.composerLayout.getCurrentMedia());
                    break;
                case 40:
                    // Replace reopens attachment selection for the recorded media type: types 1, 2
                    // and 3 call attachMedia with 0, 2 and 4, passing true. Any other type does
                    // nothing.
                    switch (this.composeFragment.anchorIndex) {
                        case 1:
                            this.composeFragment.attachMedia(0, true);
                            break;
                        case 2:
                            this.composeFragment.attachMedia(2, true);
                            break;
                        case 3:
                            this.composeFragment.attachMedia(4, true);
                            break;
                    }
                    break;
                case 41:
                    if (!(this.composeFragment.contextMenuPage == -1 || this.composeFragment.anchorIndex == -1)) {
                        // Remove deletes the attachment of the recorded type from the recorded
                        // page of the working message.
                        this.composeFragment.workingMessage.removeAttachmentOfType(true, this.composeFragment.contextMenuPage, this.composeFragment.anchorIndex);
                        break;
                    } else {
                        MmsLog.warn("ComposeMessageFragment", "mContextMenuReplacePage was NO_FOCUS");
                        break;
                    }
            }
        }
        return false;
    }
}
