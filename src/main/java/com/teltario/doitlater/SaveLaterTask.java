/*
 * Runs on a background thread to save any pending request, then posts the overlay's closing to the
 * owner's handler.
 */
package com.teltario.doitlater;

class SaveLaterTask implements Runnable {
    final ScreenshotAnimation owner;
    SaveLaterTask(ScreenshotAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.laterRequest != null) {
            owner.saveLater();
        }

        owner.mHandler.post(new CloseOverlayTask(this));
    }
}
