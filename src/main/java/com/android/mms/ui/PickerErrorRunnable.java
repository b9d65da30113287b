/*
 * Reports a picture-attachment result to the user and ends the fragment's sending state.
 */
package com.android.mms.ui;

import com.teltario.message.R;

class PickerErrorRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final int error;

    PickerErrorRunnable(ComposeMessageFragment fragment, int error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        ComposeUtils.handleAttachmentResult(this.fragment.getActivity(), this.error, R.string.type_picture);
        this.fragment.onSendingStateChanged(false);
        // Only when the message list exists, is empty and the result is -1 are the recipients
        // editor rebuilt and the conversation reattached to the working message.
        if (!(this.fragment.messageList == null || this.fragment.messageList.getCount() != 0 || this.error != -1)) {
            this.fragment.initRecipientsEditor();
            this.fragment.workingMessage.setConversation(this.fragment.conversation);
        }
    }
}
