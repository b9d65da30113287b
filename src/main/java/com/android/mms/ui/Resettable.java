/*
 * Single-method contract for objects that can return themselves to an initial state through
 * reset().
 */
package com.android.mms.ui;

public interface Resettable {
    void reset();
}
