/*
 * One MMS row's id, read, lock, box, subscription and date values.
 */
package com.android.mms.util;

public class MmsRecord {
    public long mmsId;
    public int read;
    public int msgBox;
    public long subId;
    public int locked;
    public long date;
}
