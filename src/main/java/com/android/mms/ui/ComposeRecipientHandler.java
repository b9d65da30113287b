/*
 * Runs two deferred UI jobs for the compose activity. The first refreshes everything that depends
 * on the recipients: it reads the list from the recipient editor while that is shown, otherwise
 * from the activity's stored recipients. It then pushes the numbers into the working message and
 * updates the send state, buttons, title and hint. The second offers a shared contact URI as a
 * vCard, either through a save/open dialog or, lacking storage access, by requesting the read
 * permission and recording when it was asked.
 */
package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.mms.data.ContactList;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

class ComposeRecipientHandler extends Handler {

    final ComposeMessageActivity activity;

    ComposeRecipientHandler(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // update recipients
            case 10001:
                // Without the recipients grid nothing can be refreshed, so the message is dropped
                // with an error log.
                if (this.activity.recipientsGrid == null) {
                    MmsLog.error("ComposeMessageActivity", "MSG_UPDATE_RECIPIENTS mRecipientChipsContainer is null");
                    return;
                }
                MmsLog.debug("ComposeMessageActivity", "handleMessage MSG_UPDATE_RECIPIENTS");
                ContactList recipients;
                // While the editor is visible its chips are the live source; otherwise the
                // activity's saved recipients are used.
                if (this.activity.isRecipientsEditorVisible()) {
                    recipients = this.activity.recipientsGrid.getContactList();
                } else {
                    recipients = this.activity.getRecipients();
                }
                if (recipients != null) {
                    // The grid's visibility tracks whether the list has any entries.
                    if (recipients.size() == 0) {
                        this.activity.recipientsGrid.setVisibility(8);
                    } else {
                        this.activity.recipientsGrid.setVisibility(0);
                    }
                    // The working message may not exist yet; the remaining updates still run
                    // without it.
                    if (this.activity.mWorkingMessage != null) {
                        this.activity.mWorkingMessage.setWorkingRecipients(recipients.getNumbers());
                    }
                    // A non-null list always triggers these four refreshes in this order; a null
                    // list skips all of them.
                    this.activity.updateSendState();
                    this.activity.updateSendButtons();
                    this.activity.updateActionBarTitle(recipients);
                    this.activity.updateRecipientHint(recipients);
                    return;
                }
                return;
            // share a contact as vCard
            case 10002:
                // A finishing or destroyed activity gets neither a dialog nor a permission
                // request.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Context context = activity.getApplicationContext();
                    Uri uri = (Uri) msg.obj;
                    // The URI is kept in mUri before the permission check, so it is stored on both
                    // the dialog path and the permission-request path.
                    activity.mUri = uri;
                    if (PermissionUtils.hasStoragePermission(context)) {
                        // Both listeners are bound to the same URI and act as the dialog's confirm
                        // and cancel actions.
                        ComposeUriSaveClickListener confirmListener = new ComposeUriSaveClickListener(activity, uri);
                        ComposeUriOpenClickListener cancelListener = new ComposeUriOpenClickListener(activity, uri);
                        String message = activity.getResources()
                                .getString(R.string.dialog_share_contact_as_vcard_content);
                        MmsDialogs.showDialogUnlessBlocked(activity, message, confirmListener, cancelListener);
                        return;
                    }
                    // The request uses code 98, and the elapsed-realtime moment is saved in
                    // mLastPermissionRequestTime right after asking.
                    activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 98);
                    activity.mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }
                return;
            default:
                return;
        }
    }
}
