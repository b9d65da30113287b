package com.android.mms.ui;

/**
 * Told when the cancel (remove) button of a composer item is pressed.
 */
public interface CancelListener {
    void onCancel();
}
