/*
 * Rebuilds the fragment's compose UI from its working message: attachment editor, any vCard and
 * vCalendar rows, send button and options menu. It then saves the message and redraws the bottom
 * panel.
 */
package com.android.mms.ui;

class FragmentRefreshRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    FragmentRefreshRunnable(ComposeMessageFragment host) {
        fragment = host;
    }
    public void run() {
        fragment.updateAttachmentEditor(false);
        if (fragment.workingMessage.hasVCardAttachment()) {
            fragment.attachmentEditor.showVCardParts(fragment.attachmentMenuListener, fragment.workingMessage.getVCardParts());
        }
        if (fragment.workingMessage.hasVCalendarAttachment()) {
            fragment.attachmentEditor.showVCalendarParts(fragment.attachmentContextMenuListener, fragment.workingMessage.getVCalendarParts());
        }
        fragment.updateSendButtonState();
        // The fragment may be detached when this runs, so the menu is invalidated only when an
        // activity exists.
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
        fragment.saveWorkingMessage();
        fragment.drawBottomPanel();
    }
}
