/*
 * Menu listener for the attachment context menu that acts on the page and media type stored on the
 * activity in focusSlideIndex and selectedMediaType. Nothing happens unless both differ from -1.
 * One item calls pickAttachment with a code chosen from the media type, one removes the attachment
 * of that type on that page, and one views the focused media. Every click returns false.
 */
package com.android.mms.ui;

import android.view.MenuItem;

import com.android.mms.model.MediaModel;
import com.android.mms.util.MmsLog;

class ReplaceContextMenuListener implements MenuItem.OnMenuItemClickListener {
    final ComposeMessageActivity activity;

    ReplaceContextMenuListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if ((activity.focusSlideIndex != -1) && (activity.selectedMediaType != -1)) {
            MmsLog.debug("ComposeMessageActivity", "mContextMenuReplacePage=" + activity.focusSlideIndex + " mContextMenuReplaceType=" + activity.selectedMediaType);
            switch (item.getItemId()) {
                case 40:
                    // The media type maps to pickAttachment's first argument: 1 gives 0, 2 gives
                    // 2, 3 gives 4; any other type does nothing.
                    switch (activity.selectedMediaType) {
                        case 1:
                            activity.pickAttachment(0, true);
                            break;
                        case 2:
                            activity.pickAttachment(2, true);
                            break;
                        case 3:
                            activity.pickAttachment(4, true);
                            break;
                    }
                    break;
                case 41:
                    if ((activity.focusSlideIndex != -1) && (activity.selectedMediaType != -1)) {
                        activity.mWorkingMessage.removeAttachmentOfType(true, activity.focusSlideIndex, activity.selectedMediaType);
                        break;
                    }
                    MmsLog.warn("ComposeMessageActivity", "mContextMenuReplacePage was NO_FOCUS");
                    break;
                case 39:
                    MediaModel mediaModel = activity.mAttachmentEditor.getFocusedMedia();
                    // The media comes from the attachment editor's current focus, not from the
                    // stored page and type.
                    MessageUtils.viewMedia(activity, mediaModel);
                    break;
            }
        }
        return false;
    }
}
