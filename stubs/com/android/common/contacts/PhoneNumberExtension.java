/* Stand-in for the platform's common contacts helper (com.android.common.contacts, not served by
 * any registry): tells the contacts provider that the given numbers were just used for a message,
 * so that they rank higher as frequent contacts. */
package com.android.common.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.DataUsageFeedback;

import java.util.ArrayList;

public class PhoneNumberExtension {
    private final Context mContext;

    public PhoneNumberExtension(Context context) {
        mContext = context;
    }

    public void updateWithPhoneNumber(ArrayList<String> numbers) {
        for (String number : numbers) {
            Cursor c = mContext.getContentResolver().query(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { Phone._ID }, null, null, null);
            while (c != null && c.moveToNext()) {
                mContext.getContentResolver().update(DataUsageFeedback.FEEDBACK_URI.buildUpon()
                        .appendPath(c.getString(0)).appendQueryParameter(DataUsageFeedback.USAGE_TYPE,
                                DataUsageFeedback.USAGE_TYPE_SHORT_TEXT).build(), new ContentValues(), null, null);
            }
            if (c != null) c.close();
        }
    }
}
