/*
 * Holds a one-column projection that names the data15 column.
 */
package com.android.mms.chips;

class DataColumns {
    public static final String[] dataColumns = new String[]{"data15"};
}
