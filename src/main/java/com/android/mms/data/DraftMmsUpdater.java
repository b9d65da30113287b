/*
 * Stores the MMS draft of a WorkingMessage, creating the PDU on the first save and updating it
 * afterwards. It then marks the conversation as holding a draft, publishes its thread id and
 * removes the SMS draft. The finally block always writes the draft timestamp, clears the busy flag
 * and the cached extra headers, and may delete obsolete threads.
 */
package com.android.mms.data;

import android.database.sqlite.SqliteWrapper;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.util.ArrayList;
import java.util.HashMap;

class DraftMmsUpdater implements Runnable {
    final WorkingMessage draftController;
    final Conversation conversation;
    final HashMap extraHeaders;
    final boolean saveRequested;
    /**
     * The thread id the draft was on before this save, or -1 when there is nothing to check.
     */
    final long obsoleteThreadId;

    DraftMmsUpdater(WorkingMessage this$0, Conversation conv, HashMap extraMap, boolean saverequest, long id) {
        super();
        draftController = this$0;
        conversation = conv;
        extraHeaders = extraMap;
        saveRequested = saverequest;
        obsoleteThreadId = id;
    }

    @Override
    public void run() {
        try {
            // Busy is set before any work and cleared in finally, so an exception cannot leave it
            // stuck on.
            BusyStateManager.getInstance().setBusy(true);

            PduPersister persister = PduPersister.getPduPersister(draftController.mActivity);
            SendReq sendReq = WorkingMessage.buildSendRequest(conversation, draftController.mSubject);
            // Shallow copies are persisted, so later additions to or removals from the
            // WorkingMessage lists do not change what this save writes.
            ArrayList vCardParts = (ArrayList) draftController.mVCardParts.clone();
            ArrayList vCalendarParts = (ArrayList) draftController.mVCalendarParts.clone();

            // A null URI means the draft was never stored, so the new PDU's URI is kept and the
            // next save takes the update branch.
            if (draftController.mMessageUri == null) {
                draftController.mMessageUri = WorkingMessage.persistDraftMms(persister, sendReq, draftController.mSlideshow, null, draftController.mActivity,
                        extraHeaders, vCardParts, vCalendarParts, conversation.isPrivate());
            } else {
                WorkingMessage.updateDraftMms(draftController.mMessageUri, persister, draftController.mSlideshow, sendReq, extraHeaders, vCardParts, vCalendarParts);
            }

            draftController.cleanUpConversation(conversation, saveRequested);
            conversation.setHasDraft(true);
            MmsApp.setDraftThreadId(conversation.getThreadId());
            ((ComposeMessageActivity) draftController.mActivity).getComposeAdapter().setThreadId(conversation.getThreadId());
            // Reached only if every step above succeeds; writeDraftTimestamp in the finally block runs
            // either way.
            MmsApp.setIsSaving(false);
            draftController.mSaveEnabled = true;
            MmsLog.debug("WorkingMessage", "asyncUpdateDraftMmsMessage conv: " + conversation + " uri: " + draftController.mMessageUri);

            // The SMS draft is deleted only after the MMS draft is stored, so a save that throws
            // leaves it in place.
            draftController.deleteSmsDraft(conversation);

        } finally {
            draftController.writeDraftTimestamp();
            BusyStateManager.getInstance().setBusy(false);
            WorkingMessage.cleanUpDraftCache(extraHeaders);
            // For example, an obsoleteThreadId of 5 with the conversation now on thread 7 deletes
            // the obsolete threads, while thread 5 or an id of -1 skips the delete.
            if (obsoleteThreadId != -1) {
                if (conversation != null && conversation.getThreadId() != obsoleteThreadId) {
                    MmsLog.verbose("WorkingMessage", "Delete obsolete thread when save draft");
                    SqliteWrapper.delete(draftController.mActivity, draftController.mContentResolver, Telephony.Threads.OBSOLETE_THREADS_URI, null, null);
                }
            }
        }
    }
}
