/*
 * Routes action codes posted to the compose fragment: data refresh, sending, slideshow editing,
 * opening the add-attachment dialog and removing attachments. Each case calls back into the
 * fragment or its working message, and unknown codes are ignored.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

class FragmentActionHandler extends Handler {
    final ComposeMessageFragment fragment;

    FragmentActionHandler(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.fragment.onDataChanged();
                return;
            case 2:
                // A send request is dropped silently when the fragment reports that it cannot
                // send.
                if (this.fragment.canSendMessage()) {
                    this.fragment.sendMessage();
                    return;
                }
                return;
            case 3:
            case 7:
            case 8:
            case 9:
                // The code itself is passed on, so editSlideshow can tell codes 3, 7, 8 and 9
                // apart.
                this.fragment.editSlideshow(message.what);
                return;
            case 4:
            case 5:
            case 6:
                this.fragment.showAddAttachmentDialog(true);
                return;
            case 10:
                this.fragment.workingMessage.removeAttachment(true);
                return;
            case 11:
                this.fragment.workingMessage.setVCardAttachment(0, null);
                // After clearing, the subject editor is hidden and readVCardFromUri(null, true) is
                // called only when no context menu is open and the message has neither an
                // attachment nor a subject.
                if (this.fragment.contextMenu == null && !this.fragment.workingMessage.hasAttachment() && !this.fragment.workingMessage.hasSubject()) {
                    this.fragment.setSubjectEditorVisible(false);
                    this.fragment.workingMessage.readVCardFromUri(null, true);
                    return;
                }
                return;
            case 12:
                this.fragment.workingMessage.setVCalendarAttachment(0, null);
                // Same cleanup rule as the vCard case, applied after clearing the vCalendar
                // attachment.
                if (this.fragment.contextMenu == null && !this.fragment.workingMessage.hasAttachment() && !this.fragment.workingMessage.hasSubject()) {
                    this.fragment.setSubjectEditorVisible(false);
                    this.fragment.workingMessage.readVCardFromUri(null, true);
                    return;
                }
                return;
            case 13:
            case 14:
            case 15:
                // An open context menu skips this case. Otherwise the focused page and anchor are
                // saved on the fragment, and if either is -1 there is no target and nothing is
                // removed.
                if (this.fragment.contextMenu == null) {
                    this.fragment.contextMenuPage = this.fragment.composerLayout.getFocusedPageIndex();
                    this.fragment.anchorIndex = this.fragment.composerLayout.getAnchorIndex();
                    if (this.fragment.contextMenuPage != -1 && this.fragment.anchorIndex != -1) {
                        this.fragment.workingMessage.removeAttachmentOfType(true, this.fragment.contextMenuPage, this.fragment.anchorIndex);
                        if (!this.fragment.workingMessage.hasAttachment() && !this.fragment.workingMessage.hasSubject()) {
                            this.fragment.setSubjectEditorVisible(false);
                            this.fragment.workingMessage.readVCardFromUri(null, true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
