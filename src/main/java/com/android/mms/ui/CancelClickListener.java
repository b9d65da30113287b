/*
 * Click handler that calls cancel on the FadingOverlay it was built with, whichever view was
 * clicked.
 */
package com.android.mms.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FadingOverlay dialog;

    CancelClickListener(FadingOverlay dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
