/*
 * Saves the pad's SMS draft off the calling thread. run sets the busy flag and calls
 * updateDraftForActivity, which picks from the host activity's type whether saveSmsDraft runs.
 * After a save it records the conversation's thread id app-wide and on the host's notifier. The
 * finally block clears the saving and busy flags; unlike the MMS path there is no timestamp or
 * cache cleanup here.
 */
package com.android.mms.data;

import com.android.mms.MmsApp;
import com.android.mms.ui.ComposeNewMessage;
import com.android.mms.ui.ConversationDraftListPad;
import com.android.mms.ui.ConversationListPad;
import com.android.mms.ui.ConversationListPad2;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

class AsyncSmsDraftUpdater implements Runnable {
    final WorkingMessagePad pad;
    final Conversation conv;
    final String sContactsNumber;

    /**
     * ConversationListPad saves unless the new-composer flag is set, while ComposeNewMessage and
     * ConversationDraftListPad hosts always save. A null or other activity leaves the draft
     * unsaved but still clears the flags in run.
     */
    private void updateDraftForActivity(Conversation conv, String sContactsNumber) {
        MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("mActivity != null:").append(pad.mActivity != null).toString());
        if (pad.mActivity != null) {
            MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("(mActivity instanceof ConversationListPad):").append(pad.mActivity instanceof ConversationListPad).toString());
            MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("MmsApp.getIsNewComposer():").append(MmsApp.getIsNewComposer()).toString());
            if (pad.mActivity instanceof ConversationListPad) {
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("ConversationListPad").toString());
                // A set flag skips exactly one save and is reset, so a second run from the same
                // host saves normally.
                if(!MmsApp.getIsNewComposer()) {
                    saveSmsDraft(conv, sContactsNumber);
                    MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("didn't open NewComposer, update draft information").toString());
                    // Read after saveSmsDraft, which has already called ensureThreadId on the same
                    // conversation.
                    long msgThreadId = conv.getThreadId();
                    MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("updateSmsDds=").append(msgThreadId).toString());
                    MmsApp.setDraftThreadId(msgThreadId);
                    ((ConversationListPad2)pad.mActivity).getThreadIdNotifier().setThreadId(msgThreadId);
                } else {
                    MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("We have DDS behavior, reset NewComposer Status").toString());
                    MmsApp.setIsNewComposer(false);
                }
            } else if(pad.mActivity instanceof ComposeNewMessage) {
                saveSmsDraft(conv, sContactsNumber);
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("ComposeNewMessage").toString());
                long msgThreadId = conv.getThreadId();
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("updateSmsDds=").append(msgThreadId).toString());
                MmsApp.setDraftThreadId(msgThreadId);
                ((ConversationListPad2)pad.mActivity).getThreadIdNotifier().setThreadId(msgThreadId);
            } else if (pad.mActivity instanceof ConversationDraftListPad) {
                saveSmsDraft(conv, sContactsNumber);
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("ConversationDraftListPad").toString());
                long msgThreadId = conv.getThreadId();
                MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("updateSmsDds=").append(msgThreadId).toString());
                MmsApp.setDraftThreadId(msgThreadId);
                ((ConversationListPad2)pad.mActivity).getThreadIdNotifier().setThreadId(msgThreadId);
            }
        }
    }

    /**
     * Thread id is resolved before the draft is written, and the id returned is only logged. The
     * draft flag is set before updateDraftSms, so it stays set even if the write throws.
     */
    private void saveSmsDraft(Conversation conv, String sContactsNumber) {
        long threadId = conv.ensureThreadId();
        MmsLog.debug(WorkingMessagePad.TAG, (new StringBuilder()).append(MmsLog.callerTag()).append("saveSms=").append(threadId).toString());
        conv.setHasDraft(true);
        pad.updateDraftSms(conv, sContactsNumber);
    }

    AsyncSmsDraftUpdater(WorkingMessagePad workingMessagePad, Conversation conversation, String contactsNumber) {
        pad = workingMessagePad;
        conv = conversation;
        sContactsNumber = contactsNumber;
    }

    @Override
    public void run() {
        // The try block does no cleanup work of its own; finally guarantees that the busy and
        // saving flags are cleared even if the dispatch throws.
        try {
            BusyStateManager.getInstance().setBusy(true);
            updateDraftForActivity(conv, sContactsNumber);
        }finally{
            MmsApp.setIsSaving(false);
            BusyStateManager.getInstance().setBusy(false);
        }
    }
}
