/*
 * Hides the keyboard and opens a context menu on the recipients editor. The editor is registered
 * only around the open call, so later long presses on it do not bring up the menu.
 */
package com.android.mms.ui;

class OpenContextMenuRunnable implements Runnable {
    final ComposeMessageActivity activity;

    OpenContextMenuRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideSoftKeyboard();
        activity.registerForContextMenu(activity.recipientsEditor);
        activity.openContextMenu(activity.recipientsEditor);
        activity.unregisterForContextMenu(activity.recipientsEditor);
    }
}
