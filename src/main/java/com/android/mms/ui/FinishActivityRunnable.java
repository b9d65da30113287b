/*
 * Finishes the fragment's host activity when run; getActivity must not return null at that time.
 */
package com.android.mms.ui;

class FinishActivityRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    FinishActivityRunnable(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.getActivity().finish();
    }
}
