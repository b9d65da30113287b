package com.android.mms.ui;

class EmptyTaskTwo implements Runnable {
    final ConversationLimitChecker host;

    EmptyTaskTwo(final ConversationLimitChecker owner) {
        host = owner;
    }

    @Override
    public void run() {
    }
}
