/*
 * Adds the held chip to the grid layout and then refreshes it; ChipsUtils posts it through
 * runOnUiThread, so both steps run on the UI thread.
 */
package com.android.mms.chips;

final class AddChipAndRefreshRunnable
        implements Runnable {
    final FixGridLayout layout;

    final RecipientChipView chip;

    AddChipAndRefreshRunnable(FixGridLayout view, RecipientChipView chipIn) {
        layout = view;
        chip = chipIn;
    }

    @Override
    public void run() {
        layout.addView(chip);
        chip.refresh();
    }
}
