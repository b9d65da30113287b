/*
 * Shows a short cannot-save toast in the activity of the fragment held by the given forwarding
 * task; ForwardMessageRunnable posts it to the UI thread when persisting a forward fails.
 */
package com.android.mms.ui;

import android.widget.Toast;

import com.teltario.message.R;

class CannotSaveToastRunnable implements Runnable {
    final ForwardMessageRunnable task;

    CannotSaveToastRunnable(ForwardMessageRunnable forwardMessageRunnable) {
        this.task = forwardMessageRunnable;
    }

    @Override
    public void run() {
        Toast.makeText(this.task.fragment.getActivity(), R.string.cannot_save_message, 0).show();
    }
}
