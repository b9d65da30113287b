/*
 * Value object for one caller tag, with equals and hashCode defined over the same subset of its
 * public fields. carrier, extra and displayName take no part in either, so tags that differ only
 * there count as equal.
 */
package com.android.mms.data;

import com.android.mms.util.MmsLog;

import java.util.Arrays;

public class CallerTag {
	public String label;
	public String region;
	public String tag;
	public String category;
	public String carrier;
	public String source;
	public String address;
	public String note;
	public byte[] avatar;
	public int kind;
	public int level;
	public boolean blocked;
	public boolean verified;
	public String extra;
	public int weight;
	public String displayName;

    /**
     * Strings compare null-safely, avatar bytes by content, and primitives by value; every
     * comparison is logged.
     */
    @Override
    public boolean equals(Object info) {
    	boolean result = false;
    	if (info instanceof CallerTag) {
            CallerTag other = (CallerTag) info;
            if (((this.label == null) ? other.label == null : this.label.equals(other.label))
                    && ((this.region == null) ? other.region == null : this.region.equals(other.region))
                    && ((this.tag == null) ? other.tag == null : this.tag.equals(other.tag))
                    && ((this.category == null) ? other.category == null : this.category.equals(other.category))
                    && ((this.source == null) ? other.source == null : this.source.equals(other.source))
                    && ((this.address == null) ? other.address == null : this.address.equals(other.address))
                    && ((this.note == null) ? other.note == null : this.note.equals(other.note))
                    && ((this.avatar == null) ? other.avatar == null : Arrays.equals(this.avatar, other.avatar))
                    && (other.kind == this.kind)
                    && (other.level == this.level)
                    && (other.blocked == this.blocked)
                    && (other.verified == this.verified)
                    && (other.weight == this.weight)
            		) {
                MmsLog.debug("CallGuard", "equals: t");
            	result = true;
            } else {
            	MmsLog.debug("CallGuard", "equals: f");
            	result = false;
            }
    	} else {
    		MmsLog.debug("CallGuard", "equals: super");
    		// info cannot be this here, so Object's identity check returns false for null and for
    		// any non-CallerTag.
    		result = super.equals(info);
    	}
    	return result;
    }

    /**
     * Mixes the same 13 fields equals compares, so equal tags get equal hashes; for example, two
     * tags differing only in displayName are equal and hash the same.
     */
    @Override
    public int hashCode() {
        int h = Arrays.hashCode(new Object[] {label, region, tag, category, source, address, note});
        // A null avatar hashes to 0 and an empty one to 1, in line with equals, which treats null
        // and empty as different.
        h = 31 * h + Arrays.hashCode(avatar);
        h = 31 * h + kind;
        h = 31 * h + level;
        h = 31 * h + (blocked ? 1 : 0);
        h = 31 * h + (verified ? 1 : 0);
        h = 31 * h + weight;
        return h;
    }
}
