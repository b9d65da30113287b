/*
 * Refreshes the compose screen after a change: first the bottom panel, send button and attachment
 * editor, then the vCard and vCalendar attachment rows, then the composer layout, and finally the
 * options menu.
 */
package com.android.mms.ui;

import android.view.View;

import com.android.mms.util.MmsLog;

class UpdateViewRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;
    final int position;

    UpdateViewRunnable2(ComposeMessageFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        this.fragment.drawBottomPanel();
        this.fragment.updateSendButtonState();
        this.fragment.updateAttachmentEditor(this.fragment.isSubjectVisible());
        // Each attachment kind is shown or hidden on its own; the container's visibility is then
        // settled from both kinds together below.
        if (this.fragment.workingMessage.hasVCardAttachment()) {
            this.fragment.attachmentEditor.showVCardParts(this.fragment.attachmentMenuListener, this.fragment.workingMessage.getVCardParts());
            this.fragment.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.attachmentEditor.hideVCards();
        }
        if (this.fragment.workingMessage.hasVCalendarAttachment()) {
            this.fragment.attachmentEditor.showVCalendarParts(this.fragment.attachmentContextMenuListener, this.fragment.workingMessage.getVCalendarParts());
            this.fragment.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.attachmentEditor.hideVCalendars();
        }
        // The container stays visible if either kind exists and is gone only when both are absent,
        // which overrides the per-kind settings above.
        if (this.fragment.workingMessage.hasVCardAttachment() || (this.fragment.workingMessage.hasVCalendarAttachment())) {
            this.fragment.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.attachmentContainer.setVisibility(View.GONE);
        }
        if (this.fragment.composerLayout != null) {
            MmsLog.debug("ComposeMessageFragment", "updateView");
            this.fragment.composerLayout.updateLayout();
            // A position of -1 means the layout is only refreshed and no item is selected.
            if (this.position != -1) {
                this.fragment.composerLayout.selectItem(this.position);
            }
        }
        this.fragment.getActivity().invalidateOptionsMenu();
    }
}
