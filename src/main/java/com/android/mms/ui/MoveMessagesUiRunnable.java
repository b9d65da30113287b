/*
 * Shows the result of a move for the given count. Private mode is read when this runs, not when
 * the move started, to set the direction flag.
 */
package com.android.mms.ui;

class MoveMessagesUiRunnable implements Runnable {
    final MoveMessagesRunnable task;
    final int result;

    MoveMessagesUiRunnable(final MoveMessagesRunnable moveMessagesRunnable,
            final int moveThreads) {
        this.task = moveMessagesRunnable;
        this.result = moveThreads;
    }

    @Override
    public void run() {
        ComposeUtils.showMoveResult(task.conversationList, result,
                !task.conversationList.isPrivateMode());
    }
}
