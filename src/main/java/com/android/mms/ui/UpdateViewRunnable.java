package com.android.mms.ui;

import com.android.mms.util.MmsLog;

/**
 * Rebuilds compose views, send state, extra attachments and the attachment editor. A selectedIndex
 * of -1 means there is nothing to select.
 */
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
        activity.updateComposeViews();
        activity.updateSendButtonState();
        activity.updateInputState(activity.getInputState());
        if(activity.mWorkingMessage.hasVCardAttachment())
        {
            activity.mExtraAttachmentView.showVCards(activity.mVCardContextMenuCreator, activity.mWorkingMessage.getVCardParts());
            // 0 is View.VISIBLE.
            activity.mExtraAttachmentContainer.setVisibility(0);
        } else
        {
            activity.mExtraAttachmentView.hideVCards();
        }
        if(activity.mWorkingMessage.hasVCalendarAttachment())
        {
            activity.mExtraAttachmentView.showVCalendars(activity.mVCalendarContextMenuCreator, activity.mWorkingMessage.getVCalendarParts());
            activity.mExtraAttachmentContainer.setVisibility(0);
        } else
        {
            activity.mExtraAttachmentView.hideVCalendars();
        }
        // The final visibility is decided from both checks. The container is set to 8 (GONE) only
        // when neither vCards nor vCalendars remain.
        if(!activity.mWorkingMessage.hasVCardAttachment() && !activity.mWorkingMessage.hasVCalendarAttachment())
            activity.mExtraAttachmentContainer.setVisibility(8);
        else
            activity.mExtraAttachmentContainer.setVisibility(0);
        if(activity.mAttachmentEditor != null)
        {
            MmsLog.debug("ComposeMessageActivity", "updateView");
            // Skipping the refresh still lets the selection below apply.
            if(!activity.mSkipAttachmentRefresh)
                activity.mAttachmentEditor.refresh();
            if(activity.mAttachmentEditor.isShown() && selectedIndex != -1)
                activity.mAttachmentEditor.selectItem(selectedIndex);
        }
        // Rebuilds the options menu so its items match the new attachment state.
        activity.invalidateOptionsMenu();
    }

    final ComposeMessageActivity activity;
    final int selectedIndex;
}
