/*
 * Handles a button by asking the owning FontStyleDialog to reload its fonts.
 */
package com.android.mms.ui.fonts;

import android.view.View;

class FontReloadClickListener implements View.OnClickListener
{
    final FontStyleDialog dialog;

    FontReloadClickListener(FontStyleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.reloadFonts();
    }
}
