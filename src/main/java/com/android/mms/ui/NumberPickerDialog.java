/*
 * Shows a NumberPicker limited to a min/max range in an alert dialog and reports the chosen value
 * to a NumberSetListener when the positive button is pressed. The picked value is kept across
 * recreation in the dialog's saved-state bundle under the key "number".
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.teltario.message.R;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final NumberPicker numberPicker;
    private final NumberSetListener callback;

    /**
     * titleId is a string resource id, and currentValue is expected to lie within minVal..maxVal.
     */
    public NumberPickerDialog(Context context, int theme,
                            NumberSetListener callback, int currentValue,
                            int minVal, int maxVal, int titleId) {
        super(context, theme);
        this.callback = callback;
        setTitle(titleId);
        setButton(BUTTON_POSITIVE, context.getText(R.string.set), this);
        // The negative button has no listener, so it only closes the dialog and reports nothing.
        setButton(BUTTON_NEGATIVE, context.getText(R.string.no), (OnClickListener) null);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.number_picker_dialog, null);
        setView(view);

        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);

        numberPicker.setMinValue(minVal);
        numberPicker.setMaxValue(maxVal);
        numberPicker.setValue(currentValue);

        // Holding an increment or decrement control steps the value every 100 ms.
        numberPicker.setOnLongPressUpdateInterval(100);
        // No wrapping: at maxVal the wheel stops instead of jumping back to minVal.
        numberPicker.setWrapSelectorWheel(false);
    }

    public NumberPickerDialog(Context context, NumberSetListener callback,
                                                int currentValue, int minVal, int maxVal, int titleId) {
        // Uses the light device-default theme.
        this(context, THEME_DEVICE_DEFAULT_LIGHT, callback, currentValue, minVal, maxVal, titleId);
    }

    public void onClick(DialogInterface dialog, int which) {
        // With a null callback the click does nothing here.
        if (callback != null) {
            // Clearing focus first ends any edit in the picker's text field, so getValue sees a
            // typed number.
            numberPicker.clearFocus();
            callback.onNumberSet(numberPicker.getValue());
            dialog.dismiss();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing, getInt yields 0.
        int number = savedInstanceState.getInt("number");

        numberPicker.setValue(number);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("number", numberPicker.getValue());

        return state;
    }
}
