/*
 * Callback for a font picker that receives the chosen list position or the dismissal.
 */
package com.android.mms.ui.fonts;

public interface FontDialogListener
{
    void onFontSelected(int which);
    void onDismiss();

}
