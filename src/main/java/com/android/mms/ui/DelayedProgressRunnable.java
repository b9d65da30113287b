package com.android.mms.ui;

/**
 * Shows the "adding recipients" dialog when picked contacts take long to resolve.
 * populateRecipients removes it once the chips are built.
 */
class DelayedProgressRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    DelayedProgressRunnable(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getAddingRecipientsDialog().show();
    }
}
