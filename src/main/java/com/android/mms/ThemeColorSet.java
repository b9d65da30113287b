/*
 * Immutable holder of three colors whose overrides of b_2 return them: do__2 gives the accent
 * color, getPrimaryColor the primary color and dp the text color.
 */
package com.android.mms;

final class ThemeColorSet extends com.uservoice.uservoicesdk.b_2 {

    final int accentColor;
    final int primaryColor;

    final int textColor;

    ThemeColorSet(int accentColor, int primaryColor, int textColor) {
        this.accentColor = accentColor;
        this.primaryColor = primaryColor;
        this.textColor = textColor;
    }

    @Override
    public int do__2() {
        return accentColor;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int dp() {
        return textColor;
    }

}
