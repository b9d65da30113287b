/*
 * Selects whether a color grid offers font colors or theme colors.
 */
package com.android.mms.ui.fonts;

public enum ColorsGrid$Mode {
		FONT,
		THEME;
	}
