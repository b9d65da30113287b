/*
 * Runnable that advances the presenter one step through goForward, so the step can be posted or
 * scheduled.
 */
package com.android.mms.ui;

class SlideshowForwardTask implements Runnable {
    final SlideshowPresenter presenter;

    SlideshowForwardTask(SlideshowPresenter p) {
        presenter = p;
    }

    @Override
    public void run() {
        presenter.goForward();
    }
}
