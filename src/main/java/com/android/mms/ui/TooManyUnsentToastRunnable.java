/*
 * Shows a long toast saying there are too many unsent MMS, in the fragment's activity, which must
 * not be null when this runs.
 */
package com.android.mms.ui;

import android.widget.Toast;

import com.teltario.message.R;

class TooManyUnsentToastRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    TooManyUnsentToastRunnable(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.fragment.getActivity(), R.string.too_many_unsent_mms, 1).show();
    }
}
