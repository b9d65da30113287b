/*
 * Single-method callback through which an operation reports a boolean outcome.
 */
package com.android.mms.ui;

public interface ResultCallback {
    void onResult(boolean result);
}
