/*
 * Calls updateChips on the recipient edit text when posted.
 */
package com.android.mms.chips;

class UpdateRunnable
        implements Runnable {
    final RecipientEditText view;

    UpdateRunnable(RecipientEditText _view) {
        view = _view;
    }

    @Override
    public void run() {
        view.updateChips();
    }
}
