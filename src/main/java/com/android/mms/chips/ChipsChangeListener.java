package com.android.mms.chips;

import android.view.View;

/**
 * Told by the chips layout whenever a chip is added to it or removed from it.
 */
public interface ChipsChangeListener {
    void onChipsChanged(View chipsLayout);
}
