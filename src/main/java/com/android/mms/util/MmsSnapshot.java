/*
 * Parallel arrays with one slot per current MMS, which queryMmsSnapshot fills in ascending date
 * order.
 */
package com.android.mms.util;

public class MmsSnapshot {
    long[] threadIds = null;
    long[] dates = null;
    int[] msgBoxes = null;

    public MmsSnapshot(int total) {
        threadIds = new long[total];
        dates = new long[total];
        msgBoxes = new int[total];
    }
}
