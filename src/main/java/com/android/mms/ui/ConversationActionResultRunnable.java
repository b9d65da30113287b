/*
 * Runs on the UI thread after a thread move and passes the result code to
 * ComposeUtils.showMoveResult, flagged true outside private mode.
 */
package com.android.mms.ui;

class ConversationActionResultRunnable implements Runnable {
    final ConversationActionRunnable runner;
    final int result;

    ConversationActionResultRunnable(ConversationActionRunnable runner, int res) {
        this.runner = runner;
        result = res;
    }

    @Override
    public void run() {
        ComposeUtils.showMoveResult(runner.fragment.getActivity(), result, !runner.fragment.isPrivateMode());
    }
}
