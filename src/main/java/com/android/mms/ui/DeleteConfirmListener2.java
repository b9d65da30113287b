package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;

class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    final QuickReplyDialogFragment fragment;
    final Context context;
    DeleteConfirmListener2(QuickReplyDialogFragment frag, Context con) {
        fragment = frag;
        context = con;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                // Use the outer activity context (the "context" member) rather than
                // the AlertDialog's context.
                new Thread(new DeleteRunnable4(this), "QuickReplyDelete").start();
    
                // - Remove current.

                fragment.removeCurrent();
                break;
            default:
                // do nothing
                break;
        }
    }
}
