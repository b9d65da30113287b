package com.android.mms.ui;

class RefreshListRunnable implements Runnable {
    final ConversationFilterQueryProvider filterProvider;

    RefreshListRunnable(final ConversationFilterQueryProvider owner) {
        filterProvider = owner;
    }

    @Override
    public void run() {
        filterProvider.fragment.mHandler.removeMessages(102);
        filterProvider.fragment.mHandler.sendEmptyMessage(102);
    }
}
