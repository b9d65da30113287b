/*
 * Handles two fragment messages. Code 10001 refreshes everything derived from the recipient list,
 * and code 10002 offers to share a contact as a vCard for the Uri carried in message.obj.
 */
package com.android.mms.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.mms.data.ContactList;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class FragmentMessageHandler extends Handler {
    final ComposeMessageFragment fragment;

    FragmentMessageHandler(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 10001:
                if (this.fragment.chipsLayout == null) {
                    MmsLog.error("ComposeMessageFragment", "MSG_UPDATE_RECIPIENTS mRecipientChipsContainer is null");
                    return;
                }
                ContactList recipients;
                MmsLog.debug("ComposeMessageFragment", "handleMessage MSG_UPDATE_RECIPIENTS");
                // While the recipients editor is visible, the chips supply the list; otherwise the
                // fragment's stored recipients are used.
                if (this.fragment.isRecipientsVisible()) {
                    recipients = this.fragment.chipsLayout.getContactList();
                } else {
                    recipients = this.fragment.getRecipients();
                }
                // A null list leaves every view untouched, and an empty list hides the chips. The
                // numbers go to the working message first; then message state, send button, hint,
                // title and chips are refreshed in that order.
                if (recipients != null) {
                    if (recipients.size() == 0) {
                        this.fragment.chipsLayout.setVisibility(View.GONE);
                    } else {
                        this.fragment.chipsLayout.setVisibility(View.VISIBLE);
                    }
                    if (this.fragment.workingMessage != null) {
                        this.fragment.workingMessage.setWorkingRecipients(recipients.getNumbers());
                    }
                    this.fragment.updateMessageState();
                    this.fragment.updateSendButtonState();
                    this.fragment.updateRecipientHint(recipients);
                    this.fragment.updateTitle(recipients);
                    this.fragment.showRecipients(recipients);
                    return;
                }
                return;
            case 10002:
                // No dialog is shown for an activity that is finishing or destroyed.
                if (!(this.fragment.getActivity().isFinishing() || this.fragment.getActivity().isDestroyed())) {
                    Uri uri = (Uri) message.obj;
                    UriActionClickListener actionListener = new UriActionClickListener(this.fragment, uri);
                    UriClickListener clickListener = new UriClickListener(this.fragment, uri);
                    MmsDialogs.showDialogUnlessBlocked(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.dialog_share_contact_as_vcard_content), actionListener, clickListener);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
