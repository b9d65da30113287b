/*
 * Handles the confirm button of a delete-conversations dialog by handing the thread ids, the
 * delete handler and a locked flag to a DeleteRunnable, which reads them back from this listener
 * when it runs.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Collection;

import com.android.mms.data.ThreadDeleteHandler;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final Context mContext;
    boolean locked;
    final ThreadDeleteHandler dataContext;
    final Collection<Long> threads;

    public DeleteConfirmListener(Collection<Long> threads, ThreadDeleteHandler dataContext, Context context) {
        super();
        this.threads = threads;
        this.dataContext = dataContext;
        this.mContext = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeUtils.handleReadReport(this.mContext, this.threads, 129, new DeleteRunnable(this));
        dialog.dismiss();
    }

    /**
     * Call before the button is clicked; DeleteRunnable reads this flag only when it runs and
     * passes it on to the delete calls.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
