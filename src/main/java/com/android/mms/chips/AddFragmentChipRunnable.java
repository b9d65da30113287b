/*
 * On the fragment path, when duplicate checking is on, it adds the chip to the layout on the UI
 * thread. No refresh follows.
 */
package com.android.mms.chips;

final class AddFragmentChipRunnable
        implements Runnable {
    final FixGridLayout layout;

    final RecipientChipView chip;

    AddFragmentChipRunnable(FixGridLayout view, RecipientChipView chipIn) {
        layout = view;
        chip = chipIn;
    }

    @Override
    public void run() {
        layout.addView(chip);
    }
}
