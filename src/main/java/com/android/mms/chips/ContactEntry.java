package com.android.mms.chips;

/**
 * One recipient as the recipients editor resolved it: the address typed or picked, and the
 * contact it belongs to (0 when it is no contact).
 */
public class ContactEntry {
    private final String mAddress;
    private final long mContactId;

    public ContactEntry(String address, long contactId) {
        mAddress = address;
        mContactId = contactId;
    }

    public String getAddress() {
        return mAddress;
    }

    public long getContactId() {
        return mContactId;
    }

    public static boolean hasContactId(long contactId) {
        return contactId > 0;
    }
}
