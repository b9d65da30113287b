package com.android.mms;

/**
 * Unchecked, so the content checks of ContentRestriction declare no throws.
 */
public class ResolutionException extends ContentRestrictionException {
    public ResolutionException(String message) {
        super(message);
    }
}
