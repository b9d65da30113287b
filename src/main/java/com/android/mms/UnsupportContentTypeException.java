package com.android.mms;

/**
 * Unchecked, so the content checks of ContentRestriction declare no throws.
 */
public class UnsupportContentTypeException extends ContentRestrictionException {
    public UnsupportContentTypeException(String message) {
        super(message);
    }
}
