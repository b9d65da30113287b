package com.android.mms.ui;

/**
 * Shows the move result; the last argument is true only outside private mode.
 */
class RecipientCheckResultRunnable implements Runnable {
    final RecipientCheckRunnable task;
    final int result;

    RecipientCheckResultRunnable(RecipientCheckRunnable recipientCheckRunnable, int i) {
        this.task = recipientCheckRunnable;
        this.result = i;
    }

    @Override
    public void run() {
        ComposeUtils.showMoveResult(this.task.fragment.getActivity(), this.result, !this.task.fragment.privateMode);
    }
}
