package com.android.mms;

/**
 * Unchecked, so the content checks of ContentRestriction declare no throws.
 */
public class ContentRestrictionException extends RuntimeException {
    public ContentRestrictionException(String message) {
        super(message);
    }
}
