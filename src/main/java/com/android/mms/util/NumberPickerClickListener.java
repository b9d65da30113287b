/*
 * Applies a slide duration picked in a number dialog to a slideshow model. On the positive button,
 * it reads the picker's value, multiplies it by 1000 and sets it on the slot's slide through a new
 * ComposerEventListener. Other buttons and a null picker change nothing.
 */
package com.android.mms.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.android.mms.model.SlideshowModel;
import com.android.mms.ui.ComposerEventListener;

final class NumberPickerClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final SlideshowModel model;
    final NumberPicker picker;
    final int slot;

    NumberPickerClickListener(Context context, SlideshowModel model,
            NumberPicker picker, int slotIndex) {
        this.context = context;
        this.model = model;
        this.picker = picker;
        this.slot = slotIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ComposerEventListener composerEventListener = new ComposerEventListener(context, model);
                if (picker != null) {
                    picker.clearFocus();
                    // Ensure value of the picker is updated to new value before read value.
                    composerEventListener.setDuration(slot, picker.getValue() * 1000);
                }
                break;

            default:
                break;
        }

    }
}
