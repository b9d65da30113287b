/*
 * A dialog fragment that shows a ColorsGrid of font colors with OK and Cancel buttons. The grid
 * reports each selection back through onColorSelected, which records the index and enables OK.
 * OkClickListener then reads the grid's selection, saves colors and forwards the final color to
 * listener. The initial selection must be set before onCreateDialog, because initContentView
 * copies it into the newly inflated grid. The pending font fields are static, so every instance
 * shares them, and setPendingFont overwrites them for all.
 */
package com.android.mms.ui.fonts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.message.R;

public class FontColorDialog extends BaseColorDialogFragment implements ColorSelectListener{

    ColorsGrid colorsGrid;
    /**
     * Receives the confirmed color from OkClickListener; it may be null, in which case OK only
     * saves the grid's colors.
     */
    ColorSelectListener listener;
    private View panelView;
    /**
     * -1 means nothing selected; styleDialog is told whether a selection exists.
     */
    private int selectedIndex = -1;

    public static String pendingFontFamily = null;
    public static String pendingFontStyle = null;
    public static String pendingFontSize = null;

    // Arguments of the dialog opened from the custom-color swatch of a ColorsGrid.
    public static final String EDIT_MODE = "edit_mode";
    public static final String COLOR_MODE = "color_mode";
    public static final int CUSTOM_ICON_SETTINGS = 1;
    public static final String CUSTOM_ICON_SETTINGS_TAG = "custom_icon_settings";

    @Override
    public void onColorSelected(int color, int colorIndex) {
        selectedIndex = colorIndex;
        // Before the dialog exists, only the index is stored; once it exists, any non-negative
        // index enables OK.
        if(getDialog() != null && selectedIndex >= 0){
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).
                    setEnabled(true);
        }
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setPendingFont(String fontFamily, String fontStyle, String fontSize) {
        pendingFontFamily = fontFamily;
        pendingFontStyle = fontStyle;
        pendingFontSize = fontSize;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // Must run first, because panelView is attached to the dialog below.
        initContentView();
        AlertDialog dialog = new AlertDialog.Builder(mContext).
                setPositiveButton(android.R.string.ok, new OkClickListener(this)).
                setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).
                setTitle(R.string.captioning_foreground_color).
                setCancelable(true).create();

        // Zero spacing lets the panel fill the dialog body edge to edge.
        dialog.setView(panelView, 0, 0, 0, 0);

        return styleDialog(dialog, getTypeface(), selectedIndex >= 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixes the window width from a dimension resource in onResume, which runs after the
        // dialog window has been created; the height follows the content.
        getDialog().getWindow().setLayout((int) mContext.
                getResources().getDimension(R.dimen.icon_settings_font_color_panel_color_grids_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        panelView = inflater.inflate(R.layout.
                icon_settings_selector_font_color, null);
        colorsGrid = (ColorsGrid) panelView.findViewById(R.id.font_color_grids);
        colorsGrid.setType(1);
        colorsGrid.setOnColorChangeListener(this);
        // The listener is attached before the stored index is applied to the grid.
        colorsGrid.selectIndex(selectedIndex);
    }
}
