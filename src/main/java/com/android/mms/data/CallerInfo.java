/*
 * Plain holder for caller details read from the caller-ID provider, with public fields and no
 * behaviour.
 */
package com.android.mms.data;

/**
 * The first block of fields matches CallerTag's minus source and weight; with no equals override,
 * two instances compare by identity.
 */
public class CallerInfo {
	public String label;
	public String region;
	public String tag;
	public String category;
	public String carrier;
	public String address;
	public String note;
	public byte[] avatar;
	public int kind;
	public int level;
	public boolean blocked;
	public boolean verified;
	public String extra;
	public String displayName;
	// The columns CallerIdHelper.getCallerInfo reads from the caller-ID provider.
	public String number;
	public String name;
	public String tagType;
	public String tagName;
	public int sourceType;
	public int tagStatus;
	public boolean isVerified;
	public boolean isVip;
	public byte[] photoBlob;
	public String photoUrl;
	public String attribute;
	public String locality;
}
