/*
 * Mutable holder pairing a recipient id with an address string.
 */
package com.android.mms.data;

public class RecipientNumberPair {
    public long id;
    public String number;

    public RecipientNumberPair(long id, String number){
    	this.id = id;
    	this.number = number;
    }
}
