/*
 * Saves a text-only draft for a conversation as a Runnable, holding the busy flag for the whole
 * save.
 */
package com.android.mms.data;

import com.android.mms.MmsApp;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.util.BusyStateManager;

class DraftTextUpdater implements Runnable {
    final WorkingMessage draftController;
    final Conversation conversation;
    final String draftText;

    DraftTextUpdater(WorkingMessage this$0, Conversation conv,
            String txt) {
        super();
        draftController = this$0;
        conversation = conv;
        draftText = txt;
    }

    @Override
    public void run() {
        try {
            BusyStateManager.getInstance().setBusy(true);
            // The thread id must exist before the SMS draft is written and before it is handed to
            // MmsApp and the compose adapter.
            conversation.ensureThreadId();
            conversation.setHasDraft(true);
            draftController.updateDraftSms(conversation, draftText);
            MmsApp.setDraftThreadId(conversation.getThreadId());
            ((ComposeMessageActivity) draftController.mActivity).getComposeAdapter().setThreadId(conversation.getThreadId());
            // This is reached only when the save does not throw, and busy is cleared in finally
            // either way.
            MmsApp.setIsSaving(false);
        } finally {
            BusyStateManager.getInstance().setBusy(false);
        }
    }
}
