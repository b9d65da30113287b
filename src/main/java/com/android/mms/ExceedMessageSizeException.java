package com.android.mms;

/**
 * Unchecked, so the content checks of ContentRestriction declare no throws.
 */
public class ExceedMessageSizeException extends ContentRestrictionException {
    public ExceedMessageSizeException(String message) {
        super(message);
    }
}
