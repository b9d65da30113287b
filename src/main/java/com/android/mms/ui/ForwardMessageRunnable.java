/*
 * Prepares an MMS forward by building a new SendReq draft and persisting it. The draft URI and its
 * thread id are left in the fragment's pendingUri and pendingMessageId for the later forwarding
 * step. The body comes from the item's slideshow, plus any vCard or vCalendar parts that the
 * original message's part rows list, taken from its stored PDU. Items that are not MMS are
 * ignored; when the creation-mode check blocks the forward, the fragment is marked as locked
 * instead.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.util.MmsLog;
import com.android.mms.transaction.TransactionHelper;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

class ForwardMessageRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final MessageItem item;
    final boolean skipCheck;

    ForwardMessageRunnable(ComposeMessageFragment fragment, MessageItem item, boolean skipCheck) {
        this.fragment = fragment;
        this.item = item;
        this.skipCheck = skipCheck;
    }

    @Override
    public void run() {
        if (this.item.type.equals("mms")) {
            // skipCheck bypasses checkForwardCreationMode; a true result from that check stops the
            // forward and falls through to the lock below.
            if (this.skipCheck || !this.fragment.checkForwardCreationMode(this.item)) {
                SendReq mmsForward = new SendReq();
                String forwardSubject = this.fragment.getString(R.string.forward_prefix);
                if (this.item.mSubject != null) {
                    forwardSubject = forwardSubject + this.item.mSubject;
                }
                mmsForward.setSubject(new EncodedStringValue(forwardSubject));
                mmsForward.setBody(this.item.slideshow.toPduBody());
                Uri forwardUri = Uri.parse("content://mms/" + this.item.messageId + "/part");
                // vCard and vCalendar parts are copied over from the original message
                Cursor cursor = SqliteWrapper.query(this.fragment.getActivity(), this.fragment.mContentResolver, forwardUri, null, "(ct = 'text/x-vCalendar' OR ct = 'text/x-vCard' OR (ct = 'application/oct-stream' AND (name like '%.vcf')) OR (ct = 'application/oct-stream' AND (name like '%.vcs')))", null, null);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            try {
                                MultimediaMessagePdu originalPdu = (MultimediaMessagePdu) PduPersister.getPduPersister(this.fragment.getActivity()).load(this.item.getUri());
                                do {
                                    // Column 9 of each matching row is used as a content location
                                    // to look up the same part in the loaded PDU body.
                                    mmsForward.getBody().addPart(originalPdu.getBody().getPartByContentLocation(cursor.getString(9)));
                                } while (cursor.moveToNext());
                            } catch (MmsException e) {
                                // A failed PDU load is logged, and the forward continues without
                                // those extra parts.
                                MmsLog.error("ComposeMessageFragment", "Forward message error: can not load pdu from message item");
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable th) {
                        // Closes the cursor before rethrowing any other failure; the normal path
                        // closes it below.
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Cleared first, so that a failed persist leaves no stale draft URI behind.
                this.fragment.pendingUri = null;
                try {
                    this.fragment.pendingUri = PduPersister.getPduPersister(this.fragment.getActivity()).persist(mmsForward, Telephony.Mms.Draft.CONTENT_URI, true, MessagingPreferenceActivity.isGroupMmsEnabled(this.fragment.getActivity()), null);
                    this.fragment.pendingMessageId = TransactionHelper.getThreadId(this.fragment.getActivity(), this.fragment.pendingUri);
                    MmsLog.debug("ComposeMessageFragment", "forwarding message mTempMmsUri:" + this.fragment.pendingUri + " mTempThreadId:" + this.fragment.pendingMessageId);
                    return;
                } catch (MmsException e2) {
                    MmsLog.error("ComposeMessageFragment", "Failed to copy message: " + this.item.getUri());
                    // Posted through runOnUiThread, so the toast is shown on the UI thread
                    // wherever this runs.
                    this.fragment.getActivity().runOnUiThread(new CannotSaveToastRunnable(this));
                    return;
                }
            }
            MmsLog.debug("ComposeMessageFragment", "Stop forwarding message");
            // Set only when the creation-mode check blocked the forward; ForwardIntentRunnable2
            // then stops before opening a thread.
            this.fragment.isMessageLocked = true;
        }
    }
}
