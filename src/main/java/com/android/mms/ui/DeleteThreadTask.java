/*
 * Deletes every message of one thread on a background thread, used after a quick reply is sent;
 * any exception is printed and dropped so the worker ends quietly.
 */
package com.android.mms.ui;

class DeleteThreadTask implements Runnable {
    final QuickReplyDialogFragment fragment;
    final long threadId;
    DeleteThreadTask(QuickReplyDialogFragment frag, long id) {
        fragment = frag; threadId = id;
    }

    // For SINGLE Thread deletion.
    @Override
    public void run() {
        try {
            MessageUtils.deleteBySelection("thread_id=" + Long.toString(threadId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
