/*
 * Turns a click into a message whose what code is the index given at construction, sent through
 * the editor's handler so the handler decides the action.
 */
package com.android.mms.ui;

import android.os.Message;
import android.view.View;

class AttachmentClickListener implements View.OnClickListener {
    final AttachmentEditor editor;
    private int mWhat;

    public AttachmentClickListener(final AttachmentEditor e, final int index) {
        editor = e;
        mWhat = index;
    }

    @Override
    public void onClick(View v) {
        Message msg = Message.obtain(editor.mHandler, mWhat);
        msg.sendToTarget();
    }
}
