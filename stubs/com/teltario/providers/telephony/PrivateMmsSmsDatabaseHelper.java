/*
 * Stand-in (host side, with TelephonyProvider): the store behind content://private-mms-sms, the
 * same tables as the phone's store in a database of its own. lowStorage is the store's low-storage
 * state that LowStorageReceiver clears when the device reports storage OK.
 */
package com.teltario.providers.telephony;

import android.content.Context;

public class PrivateMmsSmsDatabaseHelper extends MmsSmsDatabaseHelper {
    static boolean lowStorage;

    PrivateMmsSmsDatabaseHelper(Context context) {
        super(context, "private_mmssms.db");
    }
}
