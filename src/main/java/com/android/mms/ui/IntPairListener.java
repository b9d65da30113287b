/*
 * Callback interface that delivers one result as two int values.
 */
package com.android.mms.ui;

public interface IntPairListener
{
    public void onResult(int left, int right);
}
