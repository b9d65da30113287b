/*
 * Refreshes the compose screen after the working message changes. It updates size, send buttons
 * and focus, and shows or hides vCard and vCalendar parts. It then refreshes the attachment editor
 * and restores its selection, and the options menu is rebuilt last.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class UpdateViewRunnable
    implements Runnable
{

    UpdateViewRunnable(ComposeMessageActivity composemessageactivity, int i)
    {
        activity = composemessageactivity;
        selectedIndex = i;
    }

    public void run()
    {
        activity.updateMmsSize();
        activity.updateSendButtons();
        activity.updateEditorFocus();
        if(activity.mWorkingMessage.hasVCardAttachment())
        {
            // vCards get mImageContextMenuListener as their long-press menu, while vCalendars get
            // mVideoContextMenuListener.
            activity.mAttachmentEditor.showVCardParts(activity.mImageContextMenuListener, activity.mWorkingMessage.getVCardParts());
            activity.mAttachmentContainer.setVisibility(0);
        } else
        {
            activity.mAttachmentEditor.hideVCards();
        }
        if(activity.mWorkingMessage.hasVCalendarAttachment())
        {
            activity.mAttachmentEditor.showVCalendarParts(activity.mVideoContextMenuListener, activity.mWorkingMessage.getVCalendarParts());
            activity.mAttachmentContainer.setVisibility(0);
        } else
        {
            activity.mAttachmentEditor.hideVCalendars();
        }
        // This combined check overrides the per-type visibility set above: with neither attachment
        // the container is View.GONE (8), otherwise it is VISIBLE.
        if(!activity.mWorkingMessage.hasVCardAttachment() && !activity.mWorkingMessage.hasVCalendarAttachment())
            activity.mAttachmentContainer.setVisibility(8);
        else
            activity.mAttachmentContainer.setVisibility(0);
        if(activity.mAttachmentEditor != null)
        {
            MmsLog.debug("ComposeMessageActivity", "updateView");
            // The refresh is skipped while an attachment task is pending; PictureErrorRunnable
            // clears that field.
            if(activity.mAttachmentTask == null)
                activity.mAttachmentEditor.refresh();
            // A selectedIndex of -1 means there is no item to select, and a selection also needs
            // the editor to be on screen.
            if(activity.mAttachmentEditor.isShown() && selectedIndex != -1)
                activity.mAttachmentEditor.selectItem(selectedIndex);
        }
        activity.invalidateOptionsMenu();
    }

    final ComposeMessageActivity activity;
    final int selectedIndex;
}
