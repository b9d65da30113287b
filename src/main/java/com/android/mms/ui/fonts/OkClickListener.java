/*
 * Positive-button handler: reads the grid's selection, saves its colors and reports the chosen
 * color to the dialog's listener. The color comes from the custom swatch when its tag index is the
 * one selected, and otherwise from the fixed fontColors palette.
 */
package com.android.mms.ui.fonts;

import android.content.DialogInterface;

import com.android.mms.util.MmsLog;

class OkClickListener implements DialogInterface.OnClickListener {
    final FontColorDialog dialog;

    OkClickListener(FontColorDialog fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int selectedIndex = dialog.colorsGrid.getSelectedIndex();
        // Indexes above the palette length are clamped to the last palette entry.
        if (selectedIndex > ColorsGrid.fontColors.length) {
            MmsLog.d("FontColorDialog", "selectedIndex > ColorsGrid.COLORS.length");
            selectedIndex = ColorsGrid.fontColors.length - 1;
        }
        // A negative index means nothing was chosen, so nothing is saved or reported.
        if (selectedIndex >= 0) {
            dialog.colorsGrid.saveColors();
            if (dialog.listener != null) {
                ColorSwatchLayout customCell = dialog.colorsGrid.getCustomView();
                int colorIndex;
                int color;
                // The custom swatch's tag holds its boxed index; a match reports the swatch's own
                // color instead of a palette entry.
                if (customCell != null && selectedIndex == (int) customCell.getTag()) {
                    colorIndex = (int) customCell.getTag();
                    color = customCell.getColor();
                    dialog.listener.onColorSelected(color, colorIndex);
                } else {
                    color = ColorsGrid.fontColors[selectedIndex];
                    dialog.listener.onColorSelected(color, selectedIndex);
                }
            }
        }
    }
}
