/*
 * Marks a long press on its SwipeTouchListener; the listener posts this 1000 ms after a touch
 * down.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class LongPressRunnable2 implements Runnable {
    final SwipeTouchListener owner;

    LongPressRunnable2(SwipeTouchListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Any move since the down keeps the flag unset.
        if(!this.owner.isMoving) {
            MmsLog.debug("ConversationListFragment", "Long press!");
            this.owner.isLongClick = true;
        }
    }
}
