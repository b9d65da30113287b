/*
 * Positive-button handler for the theme color dialog. It clamps the grid's selected index, saves
 * the grid's colors, and reports the chosen color and index to the fragment's listener.
 */
package com.android.mms.ui.custom;

import android.content.DialogInterface;

import com.android.mms.MmsApp;
import com.android.mms.ui.fonts.ColorSwatchLayout;
import com.android.mms.util.MmsLog;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ThemeColorDialogFragment outer;
	ConfirmClickListener(ThemeColorDialogFragment outer) {
		this.outer = outer;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {

        int selectedIndex = outer.colorsGrid.getSelectedIndex();
        // An index past the preset table is clamped to its last entry; for example, with 12
        // presets, index 15 becomes 11.
        if(selectedIndex >= MmsApp.themeColors.length) {
            MmsLog.debug("ThemeColorDialogFragment", "selectedIndex > MmsApp.THEME_COLORS.length");
            selectedIndex = MmsApp.themeColors.length - 1;
        }
        // A negative index means nothing is selected, so nothing is saved or reported.
        if (selectedIndex >= 0) {

            outer.colorsGrid.saveColors();

            if (outer.colorSelectListener != null) {
                ColorSwatchLayout customView = outer.colorsGrid.getCustomView();
                int id;
                // When the selection is the custom swatch, whose tag holds its index, that
                // swatch's own color is reported instead of the preset color at the same index.
                if (customView != null
                        && selectedIndex == (Integer) customView.getTag()) {

                    int index = (Integer) customView.getTag();
                    id = customView.getColor();

                    outer.colorSelectListener.onColorSelected(id, index);
                } else {
                    id = MmsApp.themeColors[selectedIndex];
                    outer.colorSelectListener.onColorSelected(id, selectedIndex);
                }
            }
        }
    }
}
