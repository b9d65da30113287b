/*
 * onComplete receives a result of type T together with a Throwable.
 */
package com.android.mms.util;

public interface ResultCallback<T> {
    void onComplete(T result, Throwable exception);
}
