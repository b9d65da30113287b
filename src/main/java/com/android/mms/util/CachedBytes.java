/*
 * Holds a byte array and the offset inside it where the useful payload begins.
 */
package com.android.mms.util;

public class CachedBytes {
    public byte[] mData;
    public int mOffset;

    public CachedBytes(byte[] data, int offset) {
        super();
        this.mData = data;
        this.mOffset = offset;
    }
}
