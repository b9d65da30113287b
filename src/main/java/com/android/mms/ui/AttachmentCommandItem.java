/*
 * An attachment menu entry that also keeps the command code its adapter returns for a chosen
 * position.
 */
package com.android.mms.ui;

public class AttachmentCommandItem extends AttachmentItem {
    private int mCommand;

    public AttachmentCommandItem(String t, int i, int command) {
        super(t, i, command);
        mCommand = command;
    }

    public int getCommand() {
        return mCommand;
    }
}
