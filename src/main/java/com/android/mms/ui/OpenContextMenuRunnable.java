package com.android.mms.ui;

class OpenContextMenuRunnable implements Runnable {
    final ComposeMessageActivity activity;

    OpenContextMenuRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Registered only around this open call, so a long press on the editor does not bring up
        // this menu afterwards.
        activity.prepareRecipientsContextMenu();
        activity.registerForContextMenu(activity.mRecipientsEditor);
        activity.openContextMenu(activity.mRecipientsEditor);
        activity.unregisterForContextMenu(activity.mRecipientsEditor);
    }
}
