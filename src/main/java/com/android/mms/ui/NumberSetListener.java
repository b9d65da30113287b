package com.android.mms.ui;

/**
 * Receives the value chosen in NumberPickerDialog when its positive button is pressed.
 */
public interface NumberSetListener {
    void onNumberSet(int selectedNumber);
}
