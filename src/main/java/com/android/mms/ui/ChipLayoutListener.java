/*
 * One-shot hook that waits for the next global layout of a recipient row, then asks the adapter to
 * refit that row's text widths.
 */
package com.android.mms.ui;

import android.view.View;
import android.view.ViewTreeObserver;

class ChipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener { 
    final RecipientChipAdapter adapter;
    final View anchorView;

    ChipLayoutListener(RecipientChipAdapter adapter, View view) { 
        this.adapter = adapter;
        this.anchorView = view;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = this.anchorView.getViewTreeObserver();
        // Removing itself first keeps the fitting to one run, since layoutChipWidths requests
        // another layout.
        observer.removeOnGlobalLayoutListener(this);
        this.adapter.layoutChipWidths(this.anchorView);
    }
}
