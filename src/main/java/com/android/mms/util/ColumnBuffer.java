/*
 * Holds four parallel arrays of ints, longs, strings and names, all sized by the constructor
 * argument, so index i in each refers to the same column.
 */
package com.android.mms.util;

public class ColumnBuffer {
    public int[] intValues;
    public long[] longValues;
    public String[] names;
    public String[] stringValues;

    public ColumnBuffer(int size) {
        super();
        this.intValues = new int[1];
        this.longValues = new long[1];
        this.stringValues = new String[1];
        this.names = new String[1];
        // These assignments replace the one-element arrays above, so every array ends with exactly
        // size slots; a negative size throws NegativeArraySizeException.
        this.intValues = new int[size];
        this.longValues = new long[size];
        this.stringValues = new String[size];
        this.names = new String[size];
    }
}
