/*
 * Holds a menu item together with the address and type it was created for, so the address can be
 * read back from the item.
 */
package com.android.mms.ui;

import android.view.MenuItem;

public class ContactMenuItem {
	private String mAddr;
	private String mType;
	private MenuItem mItem;
	
	public ContactMenuItem(String addr, String type, MenuItem item) {
		mAddr = addr;
		mType = type;
		mItem = item;
	}
	
	/**
	 * Case-insensitive, so "TEL" also matches; a null type throws.
	 */
	public boolean isPhoneType() {
		return mType.equalsIgnoreCase("tel");
	}
	
	public String getAddr() {
		return mAddr;
	}
	
	public MenuItem getMenuItem() {
		return mItem;
	}
}
