package com.android.mms.ui;

import android.view.View;

import com.android.mms.util.MmsLog;

/**
 * Redraws the bottom panel, send button, attachments and composer layout after a change.
 */
class UpdateViewRunnable2 implements Runnable {
    final ComposeMessageFragment fragment;
    /**
     * -1 means no composer item is selected.
     */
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
        if (this.fragment.workingMessage.hasPrimaryAttachment()) {
            this.fragment.attachmentEditor.showPrimaryAttachment(this.fragment.attachmentMenuListener, this.fragment.workingMessage.getPrimaryAttachment());
            this.fragment.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.attachmentEditor.hidePrimaryAttachment();
        }
        if (this.fragment.workingMessage.hasSecondaryAttachment()) {
            this.fragment.attachmentEditor.showSecondaryAttachment(this.fragment.attachmentContextMenuListener, this.fragment.workingMessage.getSecondaryAttachment());
            this.fragment.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.attachmentEditor.hideSecondaryAttachment();
        }
        // The container stays visible if either attachment is present and is hidden only when both
        // are absent.
        if (this.fragment.workingMessage.hasPrimaryAttachment() || (this.fragment.workingMessage.hasSecondaryAttachment())) {
            this.fragment.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.attachmentContainer.setVisibility(View.GONE);
        }
        // The composer steps are skipped when there is no composerLayout.
        if (this.fragment.composerLayout != null) {
            MmsLog.debug("ComposeMessageFragment", "updateView");
            this.fragment.composerLayout.updateLayout();
            if (this.position != -1) {
                this.fragment.composerLayout.selectItem(this.position);
            }
        }
        this.fragment.getActivity().invalidateOptionsMenu();
    }
}
