package com.android.mms.ui;

class DraftChangedRunnable implements Runnable {
    final ConversationList list;
    final boolean privateDraft;
    final long threadId;
    final boolean hasDraft;

    DraftChangedRunnable(final ConversationList list0, final boolean privateMode, final long threadId0,
            final boolean hasDraft0) {
        list = list0;
        privateDraft = privateMode;
        threadId = threadId0;
        hasDraft = hasDraft0;
    }

    @Override
    public void run() {
        list.logWithThreadId("onDraftChanged: privDraft = " + privateDraft + ", threadId=" + threadId + ", hasDraft="
                + hasDraft);
        if (privateDraft == list.isPrivateMode()) {
            // refresh only when the draft belongs to the current mode
            list.mListAdapter.notifyDataSetChanged();
        }
    }
}
