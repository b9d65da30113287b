/*
 * Immutable holder pairing a background name with flags recording whether the given width and
 * height each equal exactly 128.
 */
package com.android.mms.ui;

final class BackgroundInfo {
	private final String name;
	private final boolean widthIs128;
	private final boolean heightIs128;

	public BackgroundInfo(final String name, final int width, final int height) {
		this.name = name;
		widthIs128 = (width == 128);
		heightIs128 = (height == 128);
	}

	public String getName() {
		return name;
	}

	public boolean isHeightIs128() {
		return heightIs128;
	}
}
