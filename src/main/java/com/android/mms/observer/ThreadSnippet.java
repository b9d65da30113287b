/*
 * Holds a thread's newest visible snippet text and its date. The defaults, null and 0, mean
 * nothing was found.
 */
package com.android.mms.observer;

public class ThreadSnippet {
    public String snippet = null;
    public long date = 0;
}
