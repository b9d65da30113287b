/*
 * Declares the checks that content must pass before it goes into a message;
 * CarrierContentRestriction throws on each failure and returns normally otherwise.
 */
package com.android.mms.model;

import android.content.ContentResolver;

/**
 * Interface to deal with the message content restriction
 */
public interface ContentRestriction {
    public void checkCoreContentType(String contentType);

    public void checkImageContentType(String contentType);

    public void checkAudioContentType(String contentType);

    public void checkVideoContentType(String contentType);

    /**
     * increaseSize is the amount about to be added to messageSize, and the sum of the two is what
     * gets tested.
     */
    public void checkMessageSize(int messageSize, int increaseSize, ContentResolver resolver);

    public void checkResolution(int width,int height);
}
