/*
 * Calls shrink on the recipient edit text when posted.
 */
package com.android.mms.chips;

class ShrinkRunnable
        implements Runnable {

    final RecipientEditText view;

    ShrinkRunnable(RecipientEditText _view) {
        view = _view;
    }

    @Override
    public void run() {
        view.shrink();
    }
}
