/*
 * Deferred action that shows the fragment's progress dialog, or does nothing when none has been
 * created.
 */
package com.android.mms.ui;

class ShowProgressRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    ShowProgressRunnable(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        if (this.fragment.mProgressDialog != null) {
            this.fragment.mProgressDialog.show();
        }
    }
}
