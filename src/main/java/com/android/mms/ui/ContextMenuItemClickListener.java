/*
 * Handles attachment context menu items by id, after logging the slide index and media type
 * recorded when the menu was opened.
 */
package com.android.mms.ui;

import android.view.MenuItem;

import com.android.mms.util.MmsLog;

class ContextMenuItemClickListener
    implements android.view.MenuItem.OnMenuItemClickListener
{

    ContextMenuItemClickListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public boolean onMenuItemClick(MenuItem menuitem)
    {
        MmsLog.debug("ComposeMessageActivity", (new StringBuilder()).append("mVCardContextMenuReplacePage=").append(activity.focusSlideIndex).append(" mContextMenuReplaceType=").append(activity.selectedMediaType).toString());
        // Id 39 and every other id fall to the default case and do nothing here.
        switch(menuitem.getItemId())
        {
        case 40:
            // Replace
            MessageUtils.selectAudio(activity, 106);
            break;
        case 41:
            // Remove
            activity.mWorkingMessage.setAttachment(0, null, false);
            break;
        default:
            break;
        }
        // Returning false leaves the click unconsumed, so the platform's normal menu item handling
        // still runs afterwards.
        return false;
    }

    final ComposeMessageActivity activity;
}
