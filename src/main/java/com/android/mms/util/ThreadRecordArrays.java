/*
 * Parallel arrays holding count records: index i in every array describes the same record, and
 * mCount stores that count. Each array is allocated once with length count; a negative count
 * throws NegativeArraySizeException.
 */
package com.android.mms.util;

public class ThreadRecordArrays {
    public int[] ids;
    public int mCount;
    public long[] dates;
    public long[] timestamps;
    public int[] types;
    public long[] threadIds;
    public int[] flags;
    public String[] addresses;
    public String[] bodies;
    public String[] subjects;

    public ThreadRecordArrays(int count) {
        super();
        this.mCount = count;
        this.ids = new int[count];
        this.dates = new long[count];
        this.timestamps = new long[count];
        this.types = new int[count];
        this.threadIds = new long[count];
        this.flags = new int[count];
        this.addresses = new String[count];
        this.bodies = new String[count];
        this.subjects = new String[count];
    }
}
