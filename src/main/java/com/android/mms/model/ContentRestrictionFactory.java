/*
 * Lazily creates one CarrierContentRestriction on the first call and returns that same object on
 * each later call.
 */
package com.android.mms.model;

/**
 * Singleton factory method to produce ContentRestriction
 */
public class ContentRestrictionFactory {
    private static ContentRestriction instance;

    public static ContentRestriction getInstance() {
        if (instance == null) {
            instance = new CarrierContentRestriction();
        }
        return instance;
    }
}
