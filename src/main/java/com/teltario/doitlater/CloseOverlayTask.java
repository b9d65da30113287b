/*
 * Closes the overlay owned by a save task; it is posted once saving finishes.
 */
package com.teltario.doitlater;

class CloseOverlayTask implements Runnable {
    final SaveLaterTask parent;
    CloseOverlayTask(SaveLaterTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.close();
    }
}
