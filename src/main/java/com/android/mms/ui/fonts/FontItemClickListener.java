/*
 * Handles a tap on a list row in FontStyleDialog. It clears the read flag on the font at that
 * position, reports the position to the dialog's listener when one is set, and then dismisses the
 * dialog.
 */
package com.android.mms.ui.fonts;

import android.view.View;
import android.widget.AdapterView;

class FontItemClickListener implements AdapterView.OnItemClickListener
{
    final FontStyleDialog dialog;

    FontItemClickListener(FontStyleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.fontList.getFont(position).setRead(false);
        if (dialog.listener != null) {
            dialog.listener.onFontSelected(position);
        }
        dialog.dismiss();
    }
}
