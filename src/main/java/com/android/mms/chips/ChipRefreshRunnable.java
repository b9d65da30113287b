package com.android.mms.chips;

/**
 * Posted to the UI thread when the chip's contact has been looked up again.
 */
final class ChipRefreshRunnable implements Runnable {
    final RecipientChipView chip;

    ChipRefreshRunnable(RecipientChipView chipIn) {
        chip = chipIn;
    }

    @Override
    public void run() {
        chip.refresh();
    }
}
