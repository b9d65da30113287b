package com.android.mms.chips;

import android.view.View;

/**
 * Told by a recipient chip when the user deletes it.
 */
public interface ChipDeleteListener {
    void onChipDeleted(View chip);
}
