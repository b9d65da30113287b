/*
 * Installs a RecipientTextWatcher on the view only once. The null check keeps repeated runs from
 * registering a second listener, which would process each edit twice.
 */
package com.android.mms.chips;

class InstallTextWatcherRunnable
        implements Runnable {
    final RecipientEditText view;

    InstallTextWatcherRunnable(RecipientEditText _view) {
        view = _view;
    }

    @Override
    public void run() {
        if (view.textWatcher == null) {
            view.textWatcher = new RecipientTextWatcher(view);
            view.addTextChangedListener(view.textWatcher);
        }
    }
}
