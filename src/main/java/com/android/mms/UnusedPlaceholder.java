/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.android.mms;

class UnusedPlaceholder {
}
