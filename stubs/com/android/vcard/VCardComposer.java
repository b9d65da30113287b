/*
 * Stand-in for the Android vCard library (com.android.vcard): writes the contacts that a selection
 * on ContactsContract.Contacts names as vCard 2.1 text (name, phones, emails), one entry a call.
 */
package com.android.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

public class VCardComposer {
    private final Context mContext;
    private Cursor mCursor;
    private String mErrorReason;

    public VCardComposer(Context context) {
        mContext = context;
    }

    public boolean init(String selection, String[] selectionArgs) {
        mCursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
                selection, selectionArgs, null);
        if (mCursor == null || !mCursor.moveToFirst()) {
            mErrorReason = mCursor == null ? "Failed to get database information" : "There is no contact to export";
            if (mCursor != null) mCursor.close();
            mCursor = null;
            return false;
        }
        return true;
    }

    public boolean isAfterLast() {
        return mCursor == null || mCursor.isAfterLast();
    }

    public String createOneEntry() {
        String id = mCursor.getString(0);
        if (!mCursor.moveToNext()) mCursor.close();
        StringBuilder b = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        Cursor c = mContext.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3 }, Data.CONTACT_ID + "=?",
                new String[] { id }, null);
        while (c != null && c.moveToNext()) {
            String mime = c.getString(0), data1 = c.getString(1);
            int type = c.isNull(2) ? 0 : c.getInt(2);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                line(b, "N", c.getString(3), c.getString(2));
                line(b, "FN", data1);
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                line(b, type == Phone.TYPE_MOBILE ? "TEL;CELL" : type == Phone.TYPE_WORK ? "TEL;WORK"
                        : type == Phone.TYPE_HOME ? "TEL;HOME" : "TEL", data1);
            } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                line(b, type == Email.TYPE_WORK ? "EMAIL;WORK" : type == Email.TYPE_HOME ? "EMAIL;HOME" : "EMAIL", data1);
            }
        }
        if (c != null) c.close();
        return b.append("END:VCARD\r\n").toString();
    }

    /** One property line; its parts are escaped and joined at ';' (N is family;given). */
    private static void line(StringBuilder b, String name, String... parts) {
        if (parts[0] == null && parts.length == 1) return;
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) value.append(';');
            if (parts[i] != null) value.append(parts[i].replace("\\", "\\\\").replace(";", "\\;").replace("\n", "\\n"));
        }
        // Non-ASCII text is written as UTF-8, which the line says.
        b.append(name).append(value.toString().matches("\\p{ASCII}*") ? "" : ";CHARSET=UTF-8").append(':')
                .append(value).append("\r\n");
    }

    public String getErrorReason() {
        return mErrorReason;
    }
}
