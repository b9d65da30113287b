package com.android.mms.ui;

class EmptyTaskOne implements Runnable {
    final ConversationLimitChecker host;

    EmptyTaskOne(final ConversationLimitChecker owner) {
        host = owner;
    }

    @Override
    public void run() {
    }
}
