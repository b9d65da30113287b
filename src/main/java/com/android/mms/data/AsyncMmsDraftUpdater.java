/*
 * Saves the pad's MMS draft off the calling thread and leaves the app-wide saving state consistent
 * afterwards. run raises the busy flag, builds a persister and send request, snapshots the vCard
 * and vCalendar lists, and hands them to updateDraftByActivity. That method decides from the host
 * activity's type whether saveDraftMessage writes anything. On the success path run then
 * re-enables saving, deletes the conversation's SMS draft and starts a separate delete of obsolete
 * threads. Its finally block writes the draft timestamp, clears the saving and busy flags and
 * empties the draft cache whether or not the save threw.
 */
package com.android.mms.data;

import com.android.mms.MmsApp;
import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.ui.ComposeNewMessage;
import com.android.mms.ui.ConversationDraftListPad;
import com.android.mms.ui.ConversationListPad;
import com.android.mms.ui.ConversationListPad2;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.util.ArrayList;
import java.util.HashMap;

class AsyncMmsDraftUpdater implements Runnable {
    final WorkingMessagePad pad;
    final Conversation conv;
    final boolean isStopping;
    /**
     * Draft cache passed to the persist and update calls; run empties it in its finally block only
     * after those calls have returned.
     */
    final HashMap mDraftCache;

    /**
     * A ConversationListPad host saves unless the new-composer flag is set, while
     * ComposeNewMessage and ConversationDraftListPad hosts always save. A null or any other
     * activity saves nothing. After each save the conversation's thread id is stored app-wide and
     * passed to the host's notifier.
     */
    private void updateDraftByActivity(Conversation conv, boolean isStopping, PduPersister persister, SendReq sendReq, ArrayList<SlideElement> VcardList, ArrayList<SlideMedia> VcalendarList) {
        MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("mActivity != null:").append(pad.mActivity != null).toString());
        if (pad.mActivity != null) {
            MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("(mActivity instanceof ConversationListPad):").append(pad.mActivity instanceof ConversationListPad).toString());
            MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("MmsApp.getIsNewComposer():").append(MmsApp.getIsNewComposer()).toString());
            if (pad.mActivity instanceof ConversationListPad) {
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("ConversationListPad").toString());
                // When the flag is set the draft is not written and the flag is cleared, so it
                // suppresses one save only: a run with it true skips and resets it, and the next
                // run from this host saves.
                if(!MmsApp.getIsNewComposer()) {
                    saveDraftMessage(conv, isStopping, persister, sendReq, VcardList, VcalendarList);
                    MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("didn't open NewComposer, update draft information").toString());
                    // Read after saveDraftMessage returns, so the id reflects the conversation as
                    // the save and cleanup left it.
                    long msgThreadId = conv.getThreadId();
                    MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("updateSmsDds=").append(msgThreadId).toString());
                    // The saved thread id is recorded app-wide and passed to the host. The cast
                    // assumes the activity is a ConversationListPad2.
                    MmsApp.setDraftThreadId(msgThreadId);
                    ((ConversationListPad2)pad.mActivity).getThreadIdNotifier().setThreadId(msgThreadId);
                } else {
                    MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("We have DDS behavior, reset NewComposer Status").toString());
                    MmsApp.setIsNewComposer(false);
                }
            } else if(pad.mActivity instanceof ComposeNewMessage) {
                saveDraftMessage(conv, isStopping, persister, sendReq, VcardList, VcalendarList);
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("ComposeNewMessage").toString());
                long msgThreadId = conv.getThreadId();
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("updateSmsDds=").append(msgThreadId).toString());
                MmsApp.setDraftThreadId(msgThreadId);
                ((ConversationListPad2)pad.mActivity).getThreadIdNotifier().setThreadId(msgThreadId);
            } else if (pad.mActivity instanceof ConversationDraftListPad) {
                saveDraftMessage(conv, isStopping, persister, sendReq, VcardList, VcalendarList);
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("ConversationDraftListPad").toString());
                long msgThreadId = conv.getThreadId();
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("updateSmsDds=").append(msgThreadId).toString());
                MmsApp.setDraftThreadId(msgThreadId);
                ((ConversationListPad2)pad.mActivity).getThreadIdNotifier().setThreadId(msgThreadId);
            }
        }
    }

    /**
     * The first save inserts a new MMS and keeps its Uri in pad.mMessageUri, so later saves see it
     * set and update that message in place instead of inserting another. Cleanup and the draft
     * flag follow the write, so they are skipped if the write throws.
     */
    private void saveDraftMessage(Conversation conv, boolean isStopping, PduPersister persister, SendReq sendReq, ArrayList<SlideElement> VcardList, ArrayList<SlideMedia> VcalendarList) {
        if (pad.mMessageUri == null) {
            pad.mMessageUri = WorkingMessage.persistDraftMms(persister, sendReq, pad.mSlideshow, null, pad.mActivity, mDraftCache, VcardList, VcalendarList, conv.isPrivate());
        } else {
            WorkingMessage.updateDraftMms(pad.mMessageUri, persister, pad.mSlideshow, sendReq, mDraftCache, VcardList, VcalendarList);
        }
        pad.cleanUpConversation(conv, isStopping);
        conv.setHasDraft(true);
    }

    /**
     * isStopping is passed unchanged to cleanUpConversation, and draftCache is the map given to
     * the persist and update calls.
     */
    AsyncMmsDraftUpdater(WorkingMessagePad workingMessagePad, Conversation conversation, boolean isStopping, HashMap draftCache) {
        pad = workingMessagePad;
        conv = conversation;
        this.isStopping = isStopping;
        mDraftCache = draftCache;
    }

    @Override
    public void run() {
        try {
            // Busy is raised before any work and lowered in finally, so a failed save still ends
            // with the busy and saving flags cleared.
            BusyStateManager.getInstance().setBusy(true);
            PduPersister persister = PduPersister.getPduPersister(pad.mActivity);
            SendReq sendReq = WorkingMessage.buildSendRequest(conv, pad.mSubject);
            // Shallow copies of the pad's vCard and vCalendar lists: the save works from these
            // copies, and the elements themselves stay shared with the pad.
            ArrayList<SlideElement> vCardList = (ArrayList)pad.mVCardParts.clone();
            ArrayList<SlideMedia> vCalendarList = (ArrayList)pad.mVCalendarParts.clone();
            updateDraftByActivity(conv, isStopping, persister, sendReq, vCardList, vCalendarList);
            // Set after the activity dispatch whether or not a branch actually saved, and skipped
            // if the save threw.
            pad.mSaveEnabled = true;
            MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append("asyncUpdateDraftMmsMessage conv: ").append(conv).append(" uri: ").append(pad.mMessageUri).toString());
            // Runs even when no draft was written; the obsolete-thread delete started next runs on
            // its own thread and is not awaited.
            pad.deleteSmsDraft(conv);
            (new Thread(new ObsoleteThreadsCleanerTask(this))).start();
        }finally{
            // These steps run on success and failure alike; the cache is emptied last, after every
            // call that received it.
            pad.writeDraftTimestamp();
            MmsApp.setIsSaving(false);
            BusyStateManager.getInstance().setBusy(false);
            WorkingMessage.cleanUpDraftCache(mDraftCache);
        }
    }
}
