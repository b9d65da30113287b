/*
 * This is the fragment-path counterpart of AddChipAndRefreshRunnable. It adds the chip to the
 * layout and then refreshes it once attached, and it runs through runOnUiThread.
 */
package com.android.mms.chips;

final class AddFragmentChipAndRefreshRunnable
        implements Runnable {
    final FixGridLayout layout;

    final RecipientChipView chip;

    AddFragmentChipAndRefreshRunnable(FixGridLayout view, RecipientChipView chipIn) {
        layout = view;
        chip = chipIn;
    }

    @Override
    public void run() {
        layout.addView(chip);
        chip.refresh();
    }
}
