package com.android.mms.ui;

/**
 * Does base delete handling on the worker thread. DeleteTokenRunnable is then posted so follow-up
 * runs on the list handler's thread.
 */
class DeleteCompleteRunnable implements Runnable {
    final ThreadListQueryHandler mQueryHandler;
    final int mToken;
    final Object mCookie;
    final int mResult;

    DeleteCompleteRunnable(ThreadListQueryHandler queryHandler, int token, Object cookie, int result) {
        mQueryHandler = queryHandler;
        mToken = token;
        mCookie = cookie;
        mResult = result;
    }

    @Override
    public void run() {
        mQueryHandler.handleDeleteComplete(mToken, mCookie, mResult);
        mQueryHandler.mConversationList.mHandler.post(new DeleteTokenRunnable(this));
    }
}
