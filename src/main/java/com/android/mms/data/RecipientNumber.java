/*
 * Mutable pair of a recipient id and its address, as getRecipients returns them.
 */
package com.android.mms.data;

public class RecipientNumber {
    public long id;
    public String number;

    public RecipientNumber(long id, String number){
    	this.id = id;
    	this.number = number;
    }
}
