/*
 * One-shot hook that waits for the first scroll change in a recipient row's view tree, then asks
 * the adapter to refit that row's text widths.
 */
package com.android.mms.ui;

import android.view.View;
import android.view.ViewTreeObserver;

class ChipScrollListener implements ViewTreeObserver.OnScrollChangedListener { 
    final RecipientChipAdapter adapter;
    final View anchorView;

    ChipScrollListener(RecipientChipAdapter adapter, View view) { 
        this.adapter = adapter;
        this.anchorView = view;
    }

    @Override
    public void onScrollChanged() {
        ViewTreeObserver observer = this.anchorView.getViewTreeObserver();
        // Unregistering before the refit means later scrolls leave the row's widths alone.
        observer.removeOnScrollChangedListener(this);
        this.adapter.layoutChipWidths(this.anchorView);
    }
}
