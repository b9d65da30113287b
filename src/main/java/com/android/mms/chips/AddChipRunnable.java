/*
 * Adds the held chip to the grid layout without refreshing it. ChipsUtils posts it with
 * runOnUiThread when a chip passes the duplicate check.
 */
package com.android.mms.chips;

final class AddChipRunnable
        implements Runnable {
    final FixGridLayout layout;

    final RecipientChipView chip;

    AddChipRunnable(FixGridLayout view, RecipientChipView chipIn) {
        layout = view;
        chip = chipIn;
    }

    @Override
    public void run() {
        layout.addView(chip);
    }
}
