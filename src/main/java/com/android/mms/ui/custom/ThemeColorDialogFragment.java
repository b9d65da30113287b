/*
 * Dialog fragment that shows a grid of theme colors with OK and Cancel buttons. The grid reports
 * taps back through onColorSelected, which records the index and enables OK. OK is handled by
 * ConfirmClickListener, which reads this fragment's grid and listener fields. setSelectedColor has
 * effect only before the dialog is created, because initContentView hands the index to the grid
 * and onCreateDialog passes whether it is set to styleDialog.
 */
package com.android.mms.ui.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.mms.ui.fonts.BaseColorDialogFragment;
import com.android.mms.ui.fonts.ColorSelectListener;
import com.android.mms.ui.fonts.ColorsGrid;
import com.teltario.message.R;

public class ThemeColorDialogFragment extends BaseColorDialogFragment
        implements ColorSelectListener {

    /**
     * Static, so the last values set by any instance are shared by all instances.
     */
    public static String themeKey;
    public static String themeValue;
    public static String themeLabel;

    /**
     * Package-visible so ConfirmClickListener can report the final choice; when it is null, OK
     * only saves the grid's colors.
     */
    ColorSelectListener colorSelectListener;

    private View contentView;
    ColorsGrid colorsGrid;
    /**
     * -1 means no color is selected.
     */
    private int selectedColorIndex = -1;

    @Override
    public void onColorSelected(int color, int index) {
        selectedColorIndex = index;
        if (getDialog() != null) {
            // Negative indexes leave OK as it is; only a real selection enables it, and nothing
            // here disables it again.
            if (selectedColorIndex >= 0) {
                Button button =
                        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(true);
            }
        }
    }

    public void setColorSelectListener(ColorSelectListener l) {
        colorSelectListener = l;
    }

    public void setSelectedColor(int index) {
        selectedColorIndex = index;
    }

    public void setThemeArgs(String key, String value, String label) {
        themeKey = key;
        themeValue = value;
        themeLabel = label;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first so contentView exists before setView attaches it.
        initContentView();
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setPositiveButton(android.R.string.ok,
                        new ConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new CancelClickListener(this))
                .setTitle(R.string.asus_message_set_theme_color_title)
                .setCancelable(true).create();
        ((AlertDialog) dialog).setView(contentView, 0, 0, 0, 0);

        dialog = BaseColorDialogFragment.styleDialog(dialog, getTypeface(),
                selectedColorIndex >= 0 ? true : false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width comes from a dimension resource and is truncated to whole pixels; the height
        // wraps the grid, and both are applied again on every resume.
        int width = (int) mContext.getResources().getDimension(
                R.dimen.icon_settings_font_color_panel_color_grids_width);
        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                R.layout.icon_settings_selector_theme_color, null);

        colorsGrid = (ColorsGrid) contentView
                .findViewById(R.id.theme_color_grids);
        colorsGrid.setType(0);
        // The fragment listens to its own grid, so taps reach onColorSelected.
        colorsGrid.setOnColorChangeListener(this);
        // Applies any index set earlier through setSelectedColor, or -1 when none was set.
        colorsGrid.selectIndex(selectedColorIndex);

    }

}
