/*
 * Builds a forward copy of an MMS item and saves it as a draft for ForwardIntentRunnable to open.
 * The copy gets the forward prefix on its subject and the slideshow's PDU body. The item's vCard
 * and vCalendar parts are then looked up in the message's parts table and copied from the loaded
 * original PDU. The result is persisted to the MMS draft store, and the new URI and its thread id
 * are stored on the activity. Items of any other type are left untouched, and a creation-mode
 * refusal sets the activity's cancel flag instead.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

class ForwardMessageTask implements Runnable {
    final MessageItem item;
    final boolean forwardRequested;
    final ComposeMessageActivity activity;

    ForwardMessageTask(ComposeMessageActivity activity, MessageItem item, boolean forwardRequested) {
        this.activity = activity;
        this.item = item;
        this.forwardRequested = forwardRequested;
    }

    @Override
    public void run() {
        if (item.type.equals("mms")) {
            // Work goes ahead when the forward was explicitly requested or when checkCreationMode
            // returns false; otherwise the else branch marks the forward cancelled.
            if (forwardRequested || !activity.checkCreationMode(item)) {
                SendReq sendReq = new SendReq();
                String subject = activity.getString(R.string.forward_prefix);
                if (item.mSubject != null) {
                    subject += item.mSubject;
                }
                sendReq.setSubject(new EncodedStringValue(subject));
                sendReq.setBody(item.slideshow.toPduBody());
                Uri messageUri = Uri.parse("content://mms/" + item.messageId + "/part");
                // vCard and vCalendar parts are copied over separately from the original PDU
                String selection = "(ct = 'text/x-vCalendar' OR ct = 'text/x-vCard' OR (ct = 'application/oct-stream' AND (name like '%.vcf')) OR (ct = 'application/oct-stream' AND (name like '%.vcs')))";
                Cursor cur = SqliteWrapper.query(activity, activity.getContentResolver(), messageUri, null, selection, null, null);
                try {
                    // A missing or empty cursor skips the copy, leaving only the slideshow body.
                    if ((cur != null) && (cur.getCount() > 0)) {
                        if (cur.moveToFirst()) {
                            PduPersister persister = PduPersister.getPduPersister(activity);
                            MultimediaMessagePdu msg = null;
                            try {
                                // The original PDU is loaded once, and each matching row's part is
                                // taken from it by the content location read from column 9 of that
                                // row.
                                msg = (MultimediaMessagePdu) persister.load(item.getUri());
                                do {
                                    String contentLocation = cur.getString(9);
                                    PduPart part = msg.getBody().getPartByContentLocation(contentLocation);
                                    sendReq.getBody().addPart(part);
                                } while (cur.moveToNext());
                            } catch (MmsException e) {
                                // A load failure ends the loop; it is logged, and the draft is
                                // still saved with the body built so far.
                                MmsLog.error("ComposeMessageActivity", "Forward message error: can not load pdu from message item");
                                e.printStackTrace();
                            }
                        }
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if the copy throws.
                    if (cur != null) {
                        cur.close();
                    }
                }
                // The URI is cleared first, so a failed save leaves it null rather than holding
                // one from an earlier forward.
                activity.mForwardDraftUri = null;
                try {
                    PduPersister persister = PduPersister.getPduPersister(activity);
                    activity.mForwardDraftUri = persister.persist(sendReq, Telephony.Mms.Draft.CONTENT_URI, true, MessagingPreferenceActivity.isGroupMmsEnabled(activity), null);
                    // The thread id is looked up from the new draft URI, for ForwardIntentRunnable
                    // to put in its intent.
                    activity.mForwardThreadId = TransactionHelper.getThreadId(activity, activity.mForwardDraftUri);
                } catch (MmsException e) {
                    MmsLog.error("ComposeMessageActivity", "Failed to copy message: " + item.getUri());
                    // The toast is posted through runOnUiThread so that this task can run off the
                    // UI thread.
                    activity.runOnUiThread(new SaveFailureToast(this));
                }
            } else {
                MmsLog.debug("ComposeMessageActivity", "Stop forwarding message");
                // ForwardIntentRunnable checks this flag and starts nothing.
                activity.mForwardCancelled = true;
            }
        }
    }
}
